package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.net.ServerSocket;
import java.net.Socket;

import org.junit.Test;

import main.GameMain;
import main.GameMidlet;

/**
 * Login to the game screen through a server socket the test opens, then the lag watchdog's
 * recovery.
 */
public class LoginTest {

    /**
     * Uses the same framing the client reads: a command byte, an int length and the payload. The
     * flush makes the frame reach the client's reader at once.
     */
    private static void frame(DataOutputStream out, int command, ByteArrayOutputStream payload) throws Exception {
        out.writeByte(command);
        out.writeInt(payload.size());
        out.write(payload.toByteArray());
        out.flush();
    }

    /**
     * The byte order must match what the CHARACTER handler reads, field by field, or parsing goes
     * wrong. Only id 77 and the name "Hero" are checked later; the other fields only have to
     * parse.
     */
    private static ByteArrayOutputStream character() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeInt(77);
        d.writeUTF("Hero");
        d.writeByte(1);
        d.writeLong(5000); d.writeLong(5000); d.writeLong(3000); d.writeLong(3000); d.writeLong(123456);
        d.writeInt(100); d.writeInt(200);
        d.writeInt(1);
        d.writeInt(0); d.writeByte(0); d.writeUTF("Chiêu 1"); d.writeInt(10); d.writeInt(500); d.writeInt(0);
        d.writeInt(1); d.writeInt(0);
        d.writeInt(1);
        d.writeInt(3); d.writeInt(521); d.writeUTF("Bùa"); d.writeInt(9); d.writeInt(2);
        d.writeInt(2); d.writeUTF("Làng Aru"); d.writeUTF("Rừng Bamboo");
        d.writeInt(1); d.writeInt(1); d.writeInt(48); d.writeInt(1000); d.writeLong(100);
        return bytes;
    }

    /**
     * Holds the values checked afterwards (map 1 and zone 3) and one character, Bujin, which ends
     * up first in GameState.characters. The remaining ints and the byte block only have to match
     * the MAP reader's layout.
     */
    private static ByteArrayOutputStream map() throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeInt(1); d.writeInt(2); d.writeInt(2); d.writeBoolean(false);
        d.write(new byte[] { 0, 0, 1, 1, 0, 0, 2, 2 });
        d.writeInt(0);
        d.writeInt(0);
        d.writeInt(3);
        d.writeInt(1);
        d.writeInt(9); d.writeUTF("Bujin"); d.writeInt(5); d.writeByte(0); d.writeLong(2000000); d.writeLong(2000000); d.writeInt(30); d.writeInt(40);
        d.writeInt(0);
        d.writeInt(0);
        return bytes;
    }

    @Test
    public void logsInToTheGameScreenAndLogsInAgainAfterLag() throws Exception {
        Emulator.init();
        ServerSocket server = new ServerSocket(0);
        try {
            // The port is set before the start screen updates, so the client connects to this
            // test's server and not to a fixed port.
            GameMidlet.PORT = server.getLocalPort();
            Settings.ipGame = "127.0.0.1";
            GameSession.account = "tester";
            GameSession.password = "secret";
            SocketClient.getInstance().setListener(MessageHandler.getInstance());
            StartScreen.init();
            GameMain.state = new StartScreen();
            // This single update starts the connection and sends LOGIN; server.accept below blocks
            // until that connection arrives.
            GameMain.state.update();

            Socket socket = server.accept();
            DataInputStream in = new DataInputStream(socket.getInputStream());
            assertEquals(MobManager.LOGIN, in.readUnsignedByte());
            // Skips the payload length; the payload starts with the account and then the password,
            // both as UTF strings.
            in.readInt();
            assertEquals("tester", in.readUTF());
            assertEquals("secret", in.readUTF());
            DataOutputStream out = new DataOutputStream(socket.getOutputStream());
            frame(out, MessageHandler.CHARACTER, character());
            frame(out, MessageHandler.MAP, map());

            // Incoming frames take effect only when process() runs, so the loop calls it every 20
            // ms. The 5-second deadline keeps a missing or wrong reply from hanging the test; the
            // asserts after the loop then show which part failed.
            long end = System.currentTimeMillis() + 5000;
            while ((GameMain.state != GameMain.stateGame || MapUtil.zoneId != 3) && System.currentTimeMillis() < end) {
                MessageHandler.getInstance().process();
                Thread.sleep(20);
            }
            assertSame(GameState.getInstance(), GameMain.state);
            assertEquals("Hero", GameContext.getPlayer().name);
            assertEquals(1, MapUtil.mapId);
            assertEquals(3, MapUtil.zoneId);
            assertEquals("Bujin", ((GameContext) GameState.characters.elementAt(0)).name);

            // The server stops answering: the lag counter runs out and the client logs in again.
            BossTracker.lagCounter = 1;
            // frameCount 0 with a counter of 1 makes this single updateBoss run out the lag
            // counter; the asserts show that the client disconnected and went back to stateLogin.
            GameMain.frameCount = 0;
            BossTracker.updateBoss();
            assertFalse(SocketClient.getInstance().connected);
            assertSame(GameMain.stateLogin, GameMain.state);
            socket.close();
        } finally {
            server.close();
        }
    }
}
