package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Image;

import main.GameMain;

/**
 * The in-game screen: the zone's characters, mobs and items, the skill slots, the message list,
 * and the screens opened over it (screens).
 */
public final class GameState extends BaseScreen {
    public static GameState instance;
    public static ObjectList characters = new ObjectList("vCharInMap");
    public static ObjectList mobs = new ObjectList("vMob");
    public static ObjectList monsters = new ObjectList("vItemMap");
    public static Skill[] skillSlots = new Skill[10];
    public static Stack screens = new Stack();
    public static boolean refreshNeeded;
    public static BaseScreen currentScreen;
    public static Image hpBarBack = ImageLoader.load("/mainImage/hpBarBack.png");
    public static Image hpBarFrame = ImageLoader.load("/mainImage/hpBarFrame.png");
    public static Image hpGreenImage = ImageLoader.load("/mainImage/hpGreen.png");
    public static Image hpRedImage = ImageLoader.load("/mainImage/hpRed.png");
    public static Image hpYellowImage = ImageLoader.load("/mainImage/hpYellow.png");
    public static Image sideIcon = ImageLoader.load("/mainImage/sideIcon.png");

    // Players in each zone of the map, from the server's zone list
    public int[] zoneList;
    public Object focus;
    public Object menu;
    public boolean redraw;

    public static GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }
        return instance;
    }

    /** The screen under the stacked screens. */
    public static BaseScreen currentScreen() {
        return GameMain.state;
    }

    public static BaseScreen getCurrentHandler() {
        return GameMain.state;
    }

    public GameState() {
        instance = this;
        currentScreen = this;
    }

    /** Mode 0 shows the message for a while; mode 1 holds it until it is released. */
    public final void addMessage(String text, int mode) {
        InfoEntry entry = new InfoEntry(text);
        entry.timer = mode == 1 ? 10000000 : 150;
        GameMain.messageQueue.add(entry);
        this.redraw = true;
    }

    /** Not enough KI to cast: the fight stops for now. */
    public final void handleLowKi() {
        stop();
    }

    /** Stops fighting: no target, no skill, and the auto fight waits a second. */
    public final void stop() {
        GameContext player = GameContext.getPlayer();
        player.target = null;
        player.selectedSkill = null;
        AutoNav.pauseFor(1000);
    }

    /** Selects the skill, or casts it on the player when it is already selected. */
    public final void useSkill(Skill skill) {
        GameContext player = GameContext.getPlayer();
        if (player.selectedSkill != skill) {
            player.selectedSkill = skill;
            MobManager.getInstance().selectSkill(skill.info.id);
            return;
        }
        skill.lastUsed = System.currentTimeMillis();
        ObjectList chars = new ObjectList("vChar");
        chars.addElement(player);
        MobManager.getInstance().sendAttack(new ObjectList(), chars, 2);
    }

    /** Action 3: the session stalled; close it and log in again. */
    public final void onAction(int action, Object argument) {
        if (action == 3) {
            SocketClient.getInstance().disconnect();
            SocketClient.getSecondaryInstance().disconnect();
            ImageLoader.refresh(true);
        }
    }

    public final void onPause() {
        GameContext player = GameContext.getPlayer();
        Camera.update();
        for (int i = 0; i < mobs.size(); i++) {
            ((Mob) mobs.elementAt(i)).update();
        }
        if (player.tracker != null) {
            player.tracker.follow();
        }
        BossTracker.updateBoss();
        EffectList.updateAll();
        EffectManager.updateAll();
        for (int i = Effect.effect2List.size() - 1; i >= 0; i--) {
            ((Effect) Effect.effect2List.elementAt(i)).update();
        }
        Popup.updateAll();
        GameMain.messageQueue.update();
        for (int i = 0; i < characters.size(); i++) {
            ((GameContext) characters.elementAt(i)).bubble.advance();
        }
        player.bubble.advance();
    }

    public final void handleInput() {
        if (DialogBox.current != null || !Effect.effect2List.isEmpty()) {
            for (int i = Effect.effect2List.size() - 1; i >= 0; i--) {
                ((DialogBox) Effect.effect2List.elementAt(i)).handleInput();
            }
        }
        super.handleInput();
    }

    public final void render(ScaledGraphics g) {
        GameContext player = GameContext.getPlayer();
        g.setColor(0x87ceeb);
        g.fillRectScaled(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        g.translate(-Camera.x, -Camera.y);
        int size = MapUtil.tileSize;
        for (int row = Camera.y / size; row <= (Camera.y + Camera.height) / size; row++) {
            for (int col = Camera.x / size; col <= (Camera.x + Camera.width) / size; col++) {
                if (MapUtil.tileAt(col, row) != 0) {
                    g.setColor(MapUtil.collides(col * size, row * size, 2) ? 0x6b8e23 : 0x8b5a2b);
                    g.fillRectScaled(col * size, row * size, size, size);
                }
            }
        }
        EffectList.highList.drawAll(g);
        for (int i = 0; i < monsters.size(); i++) {
            Monster item = (Monster) monsters.elementAt(i);
            ItemRenderer.drawIcon(g, item.info.index, item.x, item.y, 0, Colors.iconTint);
        }
        for (int i = 0; i < mobs.size(); i++) {
            ((Mob) mobs.elementAt(i)).render(g);
        }
        for (int i = 0; i < characters.size(); i++) {
            GameContext c = (GameContext) characters.elementAt(i);
            c.drawAt(g, c.posX, c.posY, 0, c.facing, c == player.target);
            c.bubble.render(g, c.posX, c.posY - c.height, c.facing);
        }
        player.drawAt(g, player.posX, player.posY, 0, player.facing, false);
        player.bubble.render(g, player.posX, player.posY - player.height, player.facing);
        if (player.tracker != null) {
            player.tracker.draw(g);
        }
        EffectManager.renderLayer2(g);
        EffectManager.renderLayer4(g);
        for (int i = 0; i < Popup.popups.size(); i++) {
            Popup p = (Popup) Popup.popups.elementAt(i);
            if (p.visible && !p.offScreen) {
                Popup.drawPopup(g, p.x, p.y, p.boxWidth, p.boxHeight, 16777215, false);
                for (int j = 0; j < p.lines.length; j++) {
                    Font.plain.drawString(g, p.lines[j], p.x + p.boxWidth / 2, p.y + 6 + j * 12, 2);
                }
            }
        }
        g.translate(-g.getOriginX(), -g.getOriginY());
        GameMain.resetClip(g);
        for (int i = 0; i < GameMain.messageQueue.entries.size() && i < 4; i++) {
            InfoEntry entry = (InfoEntry) GameMain.messageQueue.entries.elementAt(GameMain.messageQueue.entries.size() - 1 - i);
            Font.light.drawString(g, entry.text, 2, GameMain.screenHeight - 40 - i * 12, 0);
        }
        BossTracker.drawDebugInfo(g);
        for (int i = 0; i < Effect.effect2List.size(); i++) {
            ((Effect) Effect.effect2List.elementAt(i)).draw(g);
        }
        super.render(g);
    }
}
