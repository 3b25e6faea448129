/*
 * Runs the in-game screen. Each frame, update advances the camera, the mobs, the player's tracker,
 * the boss tracking, effects, popups, the message queue and the speech bubbles. render paints the
 * map in world coordinates, then moves back to screen coordinates for the messages, the open menu
 * and the dialog effects. Input goes first to an open menu (an option list or a skill book), which
 * consumes it; otherwise it goes to the dialog effects and then to the base screen. The zone lists
 * are static and are refilled by MessageHandler, so all code reads the same zone.
 */
package unnamed;

import java.util.Stack;

import javax.microedition.lcdui.Image;

import main.GameMain;

/**
 * The in-game screen: the zone's characters, mobs and items, the skill slots, the message list,
 * and the screens opened over it (screens).
 */
public final class GameState extends BaseScreen {
    /**
     * The constructor also sets this, so the most recently built GameState is the singleton,
     * whether or not getInstance built it.
     */
    public static GameState instance;
    public static ObjectList characters = new ObjectList("vCharInMap");
    public static ObjectList mobs = new ObjectList("vMob");
    public static ObjectList mapItems = new ObjectList("vItemMap");
    // The map's background pieces (ItemSprite)
    public static ObjectList pieces = new ObjectList("vBgItem");
    public static Skill[] skillSlots = new Skill[10];
    /**
     * ImageLoader.refresh empties this stack when a session ends, and the input-dialog command
     * pushes its dialog only when it is not already here.
     */
    public static Stack screens = new Stack();
    public static boolean refreshNeeded;
    public static BaseScreen currentScreen;
    /**
     * Loaded when the class initialises; ImageLoader.load gives null for a missing file, so any of
     * these can be null.
     */
    public static Image hpBarBack = ImageLoader.load("/mainImage/hpBarBack.png");
    public static Image hpBarFrame = ImageLoader.load("/mainImage/hpBarFrame.png");
    public static Image hpGreenImage = ImageLoader.load("/mainImage/hpGreen.png");
    public static Image hpRedImage = ImageLoader.load("/mainImage/hpRed.png");
    public static Image hpYellowImage = ImageLoader.load("/mainImage/hpYellow.png");
    public static Image sideIcon = ImageLoader.load("/mainImage/sideIcon.png");

    // Players in each zone of the map, from the server's zone list
    public int[] zoneList;
    public Object focus;
    // The option list (ItemListScreen) or skill book (SkillBook) open over the map
    public Object menu;
    /**
     * Pixel scroll of the open skill book, kept within 0 and the layout's maxScroll, and set back
     * to 0 when the book closes.
     */
    private int menuScroll;
    /**
     * Set by addMessage.
     */
    public boolean redraw;

    public static GameState getInstance() {
        if (instance == null) {
            instance = new GameState();
        }
        return instance;
    }

    /** The screen under the stacked screens. */
    public static BaseScreen currentScreen() {
        // Returns GameMain.state, not the static currentScreen field that the constructor sets.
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
        // Any mode other than 1 gets the short 150-frame timer.
        entry.timer = mode == 1 ? 10000000 : 150;
        GameMain.messageQueue.add(entry);
        this.redraw = true;
    }

    /** Not enough KI to cast: the player stops. */
    public final void handleLowKi() {
        stop();
    }

    /** The player stops where it stands: no speed, no pending move. */
    public final void stop() {
        // Zeroing stateTime and clearing pendingTarget as well as the speeds keeps a queued move
        // from resuming on the next update.
        GameContext player = GameContext.getPlayer();
        player.speedX = 0;
        player.speedY = 0;
        player.stateTime = 0;
        player.pendingTarget = null;
    }

    /** Selects the skill, or casts it on the player when it is already selected. */
    public final void useSkill(Skill skill) {
        GameContext player = GameContext.getPlayer();
        // The first call with a new skill only selects it and reports its id through MobManager. A
        // second call with the same skill stamps lastUsed and sends an attack with no mobs and the
        // player as the only character, in mode 2.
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
        // Any other action is ignored. refresh(true) clears the online and login flags, empties
        // screens and returns to the login screen when one exists.
        if (action == 3) {
            SocketClient.getInstance().disconnect();
            SocketClient.getSecondaryInstance().disconnect();
            ImageLoader.refresh(true);
        }
    }

    public final void update() {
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
        // Walks from the end, so an entry that removes itself during its update does not make the
        // loop skip the next one.
        for (int i = Effect.effect2List.size() - 1; i >= 0; i--) {
            ((Effect) Effect.effect2List.elementAt(i)).update();
        }
        Popup.updateAll();
        GameMain.messageQueue.update();
        for (int i = 0; i < characters.size(); i++) {
            ((GameContext) characters.elementAt(i)).bubble.advance();
        }
        // The player is not advanced with the characters list, so its bubble is advanced here on
        // its own.
        player.bubble.advance();
    }

    public final void handleInput() {
        // The option list takes all input while it is open; nothing below runs.
        if (this.menu instanceof ItemListScreen) {
            handleList((ItemListScreen) this.menu);
            return;
        }
        if (this.menu instanceof SkillBook) {
            DialogBox layout = ((SkillBook) this.menu).layout;
            // Key 8 scrolls 12 px down and key 2 scrolls 12 px up. For example, key 2 at scroll 0
            // gives -12, which is clamped back to 0.
            if (GameMain.keys[8] || GameMain.keys[2]) {
                this.menuScroll += GameMain.keys[8] ? 12 : -12;
                this.menuScroll = Math.max(0, Math.min(layout.maxScroll, this.menuScroll));
            }
            if (GameMain.keys[13] || GameMain.keys[5] || GameMain.pointerReleased) {
                this.menu = null;
                this.menuScroll = 0;
            }
            // Consumed so that the keys and taps used by the book do not also reach the map
            // screen.
            GameMain.consumeInput();
            return;
        }
        if (DialogBox.current != null || !Effect.effect2List.isEmpty()) {
            // Each dialog effect receives the input, newest first.
            for (int i = Effect.effect2List.size() - 1; i >= 0; i--) {
                ((DialogBox) Effect.effect2List.elementAt(i)).handleInput();
            }
        }
        super.handleInput();
    }

    /** Up and down pick an option, fire or the left button selects, the right one closes. */
    private void handleList(ItemListScreen list) {
        int count = ItemOption.options.size();
        if (count > 0 && (GameMain.keys[2] || GameMain.keys[8])) {
            // Wraps both ways. With 5 options, up from index 0 adds 4 and gives 4, and down from
            // index 4 adds 1 and gives 5 % 5 = 0.
            list.selectedIndex = (list.selectedIndex + (GameMain.keys[8] ? 1 : count - 1)) % count;
            // Keeps the selection in view. Indices 0 to 3 give offset 0; index 5 with a 20 px row
            // gives (5 - 3) * 20 = 40.
            ItemListScreen.scrollBar.offset = Math.max(0, (list.selectedIndex - 3) * ItemListScreen.scrollBar.rowHeight);
        }
        // When both selecting and closing happen in one frame, select wins.
        if (GameMain.keys[5] || GameMain.keys[12] || BaseScreen.isTapped(list.selectButton)) {
            list.selectButton.activate();
        } else if (GameMain.keys[13] || BaseScreen.isTapped(list.closeButton)) {
            list.closeButton.activate();
        }
        GameMain.consumeInput();
        // The menu is released once activating a button has closed the list.
        if (!list.isOpen) {
            this.menu = null;
        }
    }

    private void renderMenu(ScaledGraphics g) {
        if (this.menu instanceof ItemListScreen) {
            ItemListScreen list = (ItemListScreen) this.menu;
            // the list slides in from the left
            list.scrollOffset -= (list.scrollOffset + 2) / 3;
            list.draw(g);
        } else if (this.menu instanceof SkillBook) {
            SkillBook book = (SkillBook) this.menu;
            DialogBox layout = book.layout;
            // The frame reaches 5 px past the layout on each side and 25 px above it for the
            // title.
            Popup.drawPopup(g, layout.x - 5, layout.y - 25, layout.width + 10, GameConfig.visibleHeight + 35, 0x203040, false);
            Font.title.drawString(g, book.title, layout.x + layout.width / 2, layout.y - 20, 2);
            // The clip keeps the scrolled content inside the layout's visible height.
            g.setClip(layout.x, layout.y, layout.width, GameConfig.visibleHeight);
            layout.renderOffset(g, this.menuScroll);
            book.render(g, layout.x, layout.y - 25);
        }
        // Returns to screen origin and full clip, so whatever is drawn next is unaffected by the
        // menu's translation and clip.
        g.translate(-g.getOriginX(), -g.getOriginY());
        GameMain.resetClip(g);
    }

    public final void render(ScaledGraphics g) {
        GameContext player = GameContext.getPlayer();
        g.setColor(0x87ceeb);
        g.fillRectScaled(0, 0, GameMain.screenWidth, GameMain.screenHeight);
        // From here on, drawing is in world coordinates.
        g.translate(-Camera.x, -Camera.y);
        for (int i = 0; i < pieces.size(); i++) {
            ((ItemSprite) pieces.elementAt(i)).render(g);
        }
        int size = MapUtil.tileSize;
        // Only the tiles the camera covers are visited. With 24 px tiles, Camera.x 50 and width
        // 100, the columns run from 50 / 24 = 2 to 150 / 24 = 6.
        for (int row = Camera.y / size; row <= (Camera.y + Camera.height) / size; row++) {
            for (int col = Camera.x / size; col <= (Camera.x + Camera.width) / size; col++) {
                if (MapUtil.tileAt(col, row) != 0) {
                    // Tiles with flag 2 (ground that holds a walker) are green, other non-empty
                    // tiles brown; tile id 0, which is also what lies outside the map, is not
                    // drawn.
                    g.setColor(MapUtil.collides(col * size, row * size, 2) ? 0x6b8e23 : 0x8b5a2b);
                    g.fillRectScaled(col * size, row * size, size, size);
                }
            }
        }
        EffectList.highList.drawAll(g);
        for (int i = 0; i < mapItems.size(); i++) {
            MapItem item = (MapItem) mapItems.elementAt(i);
            // An icon that is not bundled shows as a 12 px square of Colors.iconTint.
            ItemRenderer.drawIcon(g, item.info.index, item.x, item.y, 0, Colors.iconTint);
        }
        for (int i = 0; i < mobs.size(); i++) {
            ((Mob) mobs.elementAt(i)).render(g);
        }
        for (int i = 0; i < characters.size(); i++) {
            GameContext c = (GameContext) characters.elementAt(i);
            // Only the player's current target is drawn highlighted.
            c.drawAt(g, c.posX, c.posY, 0, c.facing, c == player.target);
            c.bubble.render(g, c.posX, c.posY - c.height, c.facing);
        }
        // The player is drawn after every other character, so it is on top, and it is never
        // highlighted.
        player.drawAt(g, player.posX, player.posY, 0, player.facing, false);
        player.bubble.render(g, player.posX, player.posY - player.height, player.facing);
        if (player.tracker != null) {
            player.tracker.draw(g);
        }
        EffectManager.renderLayer2(g);
        EffectManager.renderLayer4(g);
        for (int i = 0; i < Popup.popups.size(); i++) {
            Popup p = (Popup) Popup.popups.elementAt(i);
            // Only popups that are visible and not off screen are drawn: a white box with each
            // line centred, 12 px apart.
            if (p.visible && !p.offScreen) {
                Popup.drawPopup(g, p.x, p.y, p.boxWidth, p.boxHeight, 16777215, false);
                for (int j = 0; j < p.lines.length; j++) {
                    Font.plain.drawString(g, p.lines[j], p.x + p.boxWidth / 2, p.y + 6 + j * 12, 2);
                }
            }
        }
        // Back to screen coordinates for the message list and the overlays.
        g.translate(-g.getOriginX(), -g.getOriginY());
        GameMain.resetClip(g);
        // Shows at most the 4 newest messages, the newest lowest. On a 320 px screen they sit at y
        // 280, 268, 256 and 244.
        for (int i = 0; i < GameMain.messageQueue.entries.size() && i < 4; i++) {
            InfoEntry entry = (InfoEntry) GameMain.messageQueue.entries.elementAt(GameMain.messageQueue.entries.size() - 1 - i);
            Font.light.drawString(g, entry.text, 2, GameMain.screenHeight - 40 - i * 12, 0);
        }
        BossTracker.drawDebugInfo(g);
        // The menu, the dialog effects and finally the base screen are painted after the HUD, so
        // they cover it.
        renderMenu(g);
        for (int i = 0; i < Effect.effect2List.size(); i++) {
            ((Effect) Effect.effect2List.elementAt(i)).draw(g);
        }
        super.render(g);
    }
}
