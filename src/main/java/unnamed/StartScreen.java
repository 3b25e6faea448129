package unnamed;

import main.GameMain;
import main.GameMidlet;

/**
 * The first screen: shows the account and connects to the game server (Settings.ipGame, port
 * GameMidlet.PORT) by itself; MessageHandler logs in once the connection is up. A failed try is
 * repeated after 3 s.
 */
public final class StartScreen extends BaseScreen {
    private long nextTry;
    private String status = "";

    public StartScreen() {
        this.okButton = new MenuButton("Login", this, 1, null);
    }

    /** Loads what every screen draws with; makes the login screen used after a disconnect and the game screen. */
    public static void init() {
        Popup.loadImages();
        GameMain.stateLogin = new StartScreen();
        GameMain.stateGame = GameState.getInstance();
    }

    /** Starts over: the next try waits 3 s. */
    public final void restart() {
        // After a disconnect, the first new try waits 3 s.
        this.nextTry = System.currentTimeMillis() + 3000;
        this.status = "Mất kết nối";
    }

    public final void update() {
        SocketClient client = SocketClient.getInstance();
        // No new try starts while connecting, connected or waiting for a login answer.
        if (client.connected || client.connecting || Settings.loginPending) {
            this.status = "Đang đăng nhập...";
            return;
        }
        if (System.currentTimeMillis() >= this.nextTry) {
            // The next try is scheduled before connecting, so a failed connect is tried again 3 s
            // later.
            this.nextTry = System.currentTimeMillis() + 3000;
            this.status = "Đang kết nối " + Settings.ipGame + ":" + GameMidlet.PORT;
            GameMain.state = GameMain.stateLogin;
            client.connect(Settings.ipGame, GameMidlet.PORT);
        }
    }

    public final void onAction(int action, Object argument) {
        if (action == 1) {
            // The Login button makes the next update try at once, unless a connection is busy.
            this.nextTry = 0;
        }
    }

    public final void render(ScaledGraphics g) {
        g.setColor(0x102040);
        g.fillRectScaled(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        Font.largeFont.drawString(g, "v" + GameMidlet.VERSION, GameMain.screenWidth / 2, 20, 2);
        // A null account is shown as empty.
        Font.heading.drawString(g, "Tài khoản: " + (GameSession.account == null ? "" : GameSession.account), GameMain.screenWidth / 2, 50, 2);
        Font.light.drawString(g, "Server: " + GameSession.serverId, GameMain.screenWidth / 2, 65, 2);
        Font.light.drawString(g, this.status, GameMain.screenWidth / 2, 85, 2);
        // At most the first three queued messages, 12 pixels apart from y 105.
        for (int i = 0; i < GameMain.messageQueue.entries.size() && i < 3; i++) {
            Font.light.drawString(g, ((InfoEntry) GameMain.messageQueue.entries.elementAt(i)).text, GameMain.screenWidth / 2, 105 + i * 12, 2);
        }
        super.render(g);
    }
}
