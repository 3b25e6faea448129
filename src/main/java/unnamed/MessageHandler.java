/*
 * Turns socket events into game state. The connection callbacks only append a (command, payload)
 * pair to a queue, so every change is made later inside process. Negative commands stand for
 * connection events and end the session through ImageLoader.refresh. Other commands go to handle,
 * which reads a DataInputStream over the payload field by field, in exactly the order the server
 * writes them, and updates GameContext, the GameState lists, MapUtil, the mob types, popups and
 * dialogs. A frame that throws while it is read is printed and dropped, and the loop goes on with
 * the next one.
 */
package unnamed;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.util.Hashtable;
import java.util.Vector;

import javax.microedition.lcdui.Image;

import main.GameMain;

/**
 * Listens to the SocketClients: frames from the game server are queued as they arrive and
 * handled in the game loop (process), each handed to the code that reads it. The numbers below
 * are the commands the server sends; MobManager holds the request numbers. cache keeps the
 * format-2 frame tables of mob types by type id.
 */
public final class MessageHandler {
    /**
     * Command numbers for handle's switch; a frame with any other number is read no further.
     */
    public static final int CHARACTER = 1;
    public static final int LOGIN_FAILED = 2;
    public static final int MAP = 3;
    public static final int ZONE = 4;
    public static final int ZONE_LIST = 5;
    public static final int CHAT = 6;
    public static final int PRIVATE_CHAT = 7;
    public static final int INFO = 8;
    public static final int NPC_TALK = 9;
    public static final int INPUT_DIALOG = 10;
    public static final int OPTION_LIST = 11;
    public static final int DIE = 12;
    public static final int ITEM_REMOVED = 13;
    public static final int STATUS = 14;
    public static final int MOB_DATA = 15;
    public static final int SKILL_BOOK = 16;
    public static final int MOB_ATTACK = 17;
    public static final int MOB_HIT = 18;
    public static final int MOB_MOVE = 19;

    /**
     * Keyed by the type id as a string, and only format-2 tables are stored; a later MOB_DATA for
     * the same type replaces the entry.
     */
    public static Hashtable cache = new Hashtable();
    public static String typeClient = "";
    public static String mamay1 = "";
    public static String mamay2 = "";
    private static MessageHandler instance;

    /**
     * Each entry is an Object[] holding an Integer command and a byte[] payload; the payload is
     * null for the negative connection events.
     */
    private Vector queue = new Vector();

    public static MessageHandler getInstance() {
        if (instance == null) {
            instance = new MessageHandler();
        }
        return instance;
    }

    /** The main connection is up: log in with the account from accountData. */
    public final void onConnectOK(SocketClient client) {
        // Only the main connection logs in. loginPending is raised before the request so that it
        // stays up until CHARACTER or LOGIN_FAILED clears it.
        if (client == SocketClient.getInstance()) {
            Settings.loginPending = true;
            MobManager.getInstance().login(GameSession.account, GameSession.password);
        }
    }

    public final void onConnectionFail(SocketClient client) {
        // -1 means the connection could not be made; process treats it like a reset and asks for a
        // relogin.
        enqueue(-1, null);
    }

    /** The connection dropped; with reset the client logs in again. */
    public final void onDisconnect(boolean reset) {
        // -2 leads to a relogin, -3 only ends the session.
        enqueue(reset ? -2 : -3, null);
    }

    public final void onMessage(int command, byte[] payload) {
        enqueue(command, payload);
    }

    private void enqueue(int command, byte[] payload) {
        this.queue.addElement(new Object[] { new Integer(command), payload });
    }

    /** Handles what has arrived since the last frame. */
    public final void process() {
        // The head is removed before it is handled, so a frame that throws is not tried again on
        // the next pass.
        while (!this.queue.isEmpty()) {
            Object[] message = (Object[]) this.queue.elementAt(0);
            this.queue.removeElementAt(0);
            int command = ((Integer) message[0]).intValue();
            try {
                if (command < 0) {
                    // -1 and -2 return to the login screen; -3 clears the session state but stays
                    // on the current screen.
                    ImageLoader.refresh(command == -2 || command == -1);
                } else {
                    handle(command, new DataInputStream(new ByteArrayInputStream((byte[]) message[1])));
                }
            } catch (Exception e) {
                // The exception is only printed; the rest of that frame is skipped, and whatever
                // the frame had already changed stays changed.
                e.printStackTrace();
            }
        }
    }

    /** Any frame from the server shows it answers: the lag watchdog starts over. */
    final void handle(int command, DataInputStream in) throws Exception {
        GameContext player = GameContext.getPlayer();
        // Reset before the switch, so even an unknown command counts as a sign of life.
        BossTracker.lagCounter = 30;
        switch (command) {
        case CHARACTER:
            // The state switches to the game screen only after the whole character, including
            // skills, items, map names and mob types, has been read.
            readCharacter(player, in);
            Settings.loginPending = false;
            GameContext.online = true;
            GameMain.state = GameMain.stateGame;
            BossTracker.autoEnabled = true;
            break;
        case LOGIN_FAILED:
            // the login screen tries again on a new connection
            Settings.loginPending = false;
            SocketClient.getInstance().disconnect();
            // The text can still be read after disconnecting, because the payload is already in
            // memory.
            DialogBox.showMessage(in.readUTF());
            break;
        case MAP:
            // A MAP frame carries the map and then the zone, so the two must be read in that
            // order; WalkControl hears of the change only once both are in place.
            readMap(in);
            readZone(in);
            WalkControl.onMapChanged();
            break;
        case ZONE:
            readZone(in);
            break;
        case ZONE_LIST: {
            // A count, then that many player counts; a negative count throws, and process drops
            // the frame.
            int[] zones = new int[in.readInt()];
            for (int i = 0; i < zones.length; i++) {
                zones[i] = in.readInt();
            }
            GameState.getInstance().zoneList = zones;
            break;
        }
        case CHAT:
            // Chat text is passed only to the boss parser; nothing is shown for it here.
            BossTracker.parseBossMessage(in.readUTF());
            break;
        case PRIVATE_CHAT: {
            int from = in.readInt();
            String name = in.readUTF();
            String text = in.readUTF();
            // The sender, when in the zone, says it in a bubble; the player's bubble lists it
            // with a view button.
            GameContext sender = findCharacter(from);
            // A sender who is not in the zone gets a GameContext that is not added to characters.
            // It only carries the id and name for the player's bubble.
            if (sender == null) {
                sender = new GameContext();
                sender.charId = from;
                sender.name = name;
            } else {
                sender.bubble.show(text, 0, null, false);
            }
            player.bubble.show(name + ": " + text, 0, sender, true);
            // Passed on with the sender's id, prefixed with |2|.
            BossTracker.handleMessage("|2|" + text, from);
            break;
        }
        case INFO: {
            String text = in.readUTF();
            BossTracker.onChatMessage(text);
            DialogBox.showMessage(text);
            break;
        }
        case NPC_TALK: {
            // Java evaluates arguments left to right, so the short is read before the byte and
            // then the text before the last string, matching the server's order.
            Speaker speaker = new Speaker(in.readShort(), in.readByte());
            String text = in.readUTF();
            DialogBox.talk(text, speaker, in.readUTF());
            break;
        }
        case INPUT_DIALOG: {
            String title = in.readUTF();
            // The count is a signed byte, and the dialog is set up for it before the button values
            // are filled in.
            int count = in.readByte();
            DialogScreen dialog = DialogScreen.getInstance();
            dialog.setupWithTitle(count, title);
            for (int i = 0; i < count; i++) {
                dialog.buttons[i].value = in.readUTF();
            }
            // When the dialog is already on the stack, it is updated in place and not pushed a
            // second time.
            if (!GameState.screens.contains(dialog)) {
                GameState.screens.push(dialog);
            }
            break;
        }
        case OPTION_LIST: {
            ItemListScreen list = new ItemListScreen();
            list.title = in.readUTF();
            // The options are shared and replaced wholesale; any list still showing the old ones
            // now sees the new ones.
            ItemOption.options.removeAllElements();
            int count = in.readInt();
            for (int i = 0; i < count; i++) {
                ItemOption option = new ItemOption();
                option.id = in.readInt();
                option.name = in.readUTF();
                option.amount = in.readInt();
                option.altAmount = in.readInt();
                option.partIds = new short[in.readByte()];
                for (int j = 0; j < option.partIds.length; j++) {
                    option.partIds[j] = in.readShort();
                }
                // An option with no parts stores null, so users test for null and not for an empty
                // array.
                if (option.partIds.length == 0) {
                    option.partIds = null;
                }
                ItemOption.options.addElement(option);
            }
            list.open();
            // Replaces any menu already open, list or book alike.
            GameState.getInstance().menu = list;
            break;
        }
        case SKILL_BOOK: {
            SkillBook book = new SkillBook();
            book.skillId = in.readInt();
            book.title = in.readUTF();
            book.description = in.readUTF();
            // Both bytes are read left to right before setModes runs.
            book.setModes(in.readByte(), in.readByte());
            // These templates carry only a name and a required level.
            book.skills = new Skill[in.readInt()];
            for (int i = 0; i < book.skills.length; i++) {
                SkillTemplate template = new SkillTemplate();
                template.name = in.readUTF();
                template.requiredLevel = in.readInt();
                book.skills[i] = new Skill(template);
            }
            book.setPoints(in.readByte());
            book.setLockLevel(in.readByte());
            GameState.getInstance().menu = book;
            break;
        }
        case MOB_ATTACK: {
            // mob id, target char id, hp and mp damage
            Mob mob = findMob(in.readInt());
            GameContext target = findCharacter(in.readInt());
            long damage = in.readLong();
            long mpDamage = in.readLong();
            // An Enemy gets the one target and the hp damage in mode 3, and the mp damage is not
            // used for it. Other mobs keep both damages in targetPosX and targetPosY before they
            // take the target.
            if (mob instanceof Enemy && target != null) {
                ((Enemy) mob).setAttack(new GameContext[] { target }, new long[] { damage }, (byte) 3);
            } else if (mob != null && target != null) {
                mob.targetPosX = damage;
                mob.targetPosY = mpDamage;
                mob.setTarget(target);
            }
            break;
        }
        case MOB_HIT: {
            // mob id, its hp left: it flinches, or dies at 0
            Mob mob = findMob(in.readInt());
            long hp = in.readLong();
            if (mob != null) {
                // the mob being hit is the one whose hp bar shows
                player.lockedMob = mob;
                // An hp of 0 or below kills the mob: an Enemy through kill, any other mob through
                // onDeath. Otherwise the new hp is stored, only non-Enemy mobs flinch, and the hp
                // bar is updated.
                if (hp <= 0) {
                    if (mob instanceof Enemy) {
                        ((Enemy) mob).kill();
                    } else {
                        mob.onDeath();
                    }
                } else {
                    mob.hp = hp;
                    if (!(mob instanceof Enemy)) {
                        mob.flinch();
                    }
                    mob.updateHpBar();
                }
            }
            break;
        }
        case MOB_MOVE: {
            Mob mob = findMob(in.readInt());
            int x = in.readInt();
            // An Enemy walks to the new x, narrowed to a short; any other mob only has its home x
            // changed.
            if (mob instanceof Enemy) {
                ((Enemy) mob).moveTo((short) x);
            } else if (mob != null) {
                mob.homeX = x;
            }
            break;
        }
        case DIE: {
            // findCharacter also matches the player, so this can kill the player.
            GameContext c = findCharacter(in.readInt());
            if (c != null) {
                c.die();
            }
            break;
        }
        case ITEM_REMOVED: {
            int id = in.readInt();
            // Walking backwards lets every item with this id be removed without skipping the
            // element that slides into a freed slot.
            for (int i = GameState.mapItems.size() - 1; i >= 0; i--) {
                if (((MapItem) GameState.mapItems.elementAt(i)).id == id) {
                    GameState.mapItems.removeElementAt(i);
                }
            }
            break;
        }
        case STATUS:
            StatusCheck.set(in.readInt(), in.readBoolean());
            break;
        case MOB_DATA:
            readMobData(in);
            break;
        default:
            break;
        }
    }

    /**
     * Returns the first mob in the zone with this id, or null.
     */
    private static Mob findMob(int mobId) {
        for (int i = 0; i < GameState.mobs.size(); i++) {
            Mob mob = (Mob) GameState.mobs.elementAt(i);
            if (mob.mobId == mobId) {
                return mob;
            }
        }
        return null;
    }

    private static GameContext findCharacter(int charId) {
        // The player is checked first, so its id resolves to the player even if characters also
        // holds that id.
        if (GameContext.getPlayer().charId == charId) {
            return GameContext.getPlayer();
        }
        for (int i = 0; i < GameState.characters.size(); i++) {
            GameContext c = (GameContext) GameState.characters.elementAt(i);
            if (c.charId == charId) {
                return c;
            }
        }
        return null;
    }

    private static void readCharacter(GameContext player, DataInputStream in) throws Exception {
        player.charId = in.readInt();
        player.name = in.readUTF();
        player.race = in.readByte();
        player.hp = in.readLong();
        player.maxHp = in.readLong();
        player.mp = in.readLong();
        player.maxMp = in.readLong();
        player.coins = in.readLong();
        player.posX = in.readInt();
        player.posY = in.readInt();
        // alive is derived from the hp just read and is not sent separately.
        player.alive = player.hp > 0;
        SkillTemplate[] templates = new SkillTemplate[in.readInt()];
        for (int i = 0; i < templates.length; i++) {
            SkillTemplate t = templates[i] = new SkillTemplate();
            t.id = in.readInt();
            t.kind = in.readByte();
            t.name = in.readUTF();
            t.mpCost = in.readInt();
            t.cooldown = in.readInt();
            t.requiredLevel = in.readInt();
        }
        player.classInfo.skillTemplates = templates;
        player.skills = new Skill[in.readInt()];
        for (int i = 0; i < player.skills.length; i++) {
            // Each skill is an index into the templates just read; an index out of range throws,
            // and the rest of the character is not read.
            player.skills[i] = new Skill(templates[in.readInt()]);
        }
        player.items = new Item[in.readInt()];
        for (int i = 0; i < player.items.length; i++) {
            Item item = player.items[i] = new Item();
            item.index = in.readInt();
            item.template = readTemplate(in);
            item.quantity = in.readInt();
        }
        String[] names = new String[in.readInt()];
        for (int i = 0; i < names.length; i++) {
            names[i] = in.readUTF();
        }
        MapUtil.mapNames = names;
        // The types are replaced, so MobData attached earlier by MOB_DATA is gone, and MOB_DATA
        // can attach data only after this array exists.
        Mob.mobTypes = new MobType[in.readInt()];
        for (int i = 0; i < Mob.mobTypes.length; i++) {
            MobType type = Mob.mobTypes[i] = new MobType();
            type.moveType = in.readInt();
            type.range = in.readInt();
            type.attackDelay = in.readInt();
            type.baseHp = in.readLong();
        }
    }

    /** An item template: id, name, the status it turns on. */
    private static ItemRecord readTemplate(DataInputStream in) throws Exception {
        ItemRecord template = new ItemRecord();
        template.index = in.readInt();
        template.name = in.readUTF();
        template.statusKey = in.readInt();
        return template;
    }

    private static void readMap(DataInputStream in) throws Exception {
        int id = in.readInt();
        int wide = in.readInt();
        int high = in.readInt();
        MapUtil.mirrored = in.readBoolean();
        // Tiles and flags each hold wide * high entries, row by row, and each entry is read as one
        // signed byte.
        int[] tiles = new int[wide * high];
        int[] flags = new int[wide * high];
        for (int i = 0; i < tiles.length; i++) {
            tiles[i] = in.readByte();
        }
        for (int i = 0; i < flags.length; i++) {
            flags[i] = in.readByte();
        }
        // The name popup looks up mapNames, which comes from the CHARACTER frame, so that frame
        // must have arrived before any MAP frame.
        MapUtil.setMap(id, wide, high, tiles, flags);
        Popup.popups.removeAllElements();
        // the map's name shows over the player for 100 frames
        GameContext player = GameContext.getPlayer();
        // Declared final so that the callback can capture it; when the 100-frame timer runs out,
        // the popup removes itself from the list.
        final Popup title = new Popup(MapUtil.mapNames[id], player.posX, player.posY - player.height);
        title.setTimer(100);
        title.onTimeout = new Callback() {
            public void call() {
                Popup.popups.removeElement(title);
            }
        };
        Popup.addPopup(title);
        // Each exit is a label and an x, y position, shown as a popup with no timer set.
        int exits = in.readInt();
        for (int i = 0; i < exits; i++) {
            Popup.addPopup(new Popup(in.readUTF(), in.readInt(), in.readInt()));
        }
        // background pieces: image id, position; their images are cached by id
        ItemSprite.clearCaches();
        GameState.pieces.removeAllElements();
        int pieces = in.readInt();
        for (int i = 0; i < pieces; i++) {
            ItemSprite piece = new ItemSprite();
            piece.effectId = in.readShort();
            piece.baseX = in.readInt();
            piece.baseY = in.readInt();
            String key = String.valueOf(piece.effectId);
            // A piece whose image is not bundled is still added, just without a cache entry.
            Image image = ImageLoader.load("/bg/" + key + ".png");
            if (image != null) {
                ItemSprite.imageCache.put(key, image);
            }
            GameState.pieces.addElement(piece);
        }
    }

    /** The zone: its id, then its characters, mobs and the items lying on it. */
    private static void readZone(DataInputStream in) throws Exception {
        // A zone replaces all three lists; nothing from the previous zone is kept.
        MapUtil.zoneId = in.readInt();
        GameState.characters.removeAllElements();
        GameState.mobs.removeAllElements();
        GameState.mapItems.removeAllElements();
        int count = in.readInt();
        for (int i = 0; i < count; i++) {
            GameContext c = new GameContext();
            c.charId = in.readInt();
            c.name = in.readUTF();
            c.charType = in.readInt();
            c.race = in.readByte();
            c.hp = in.readLong();
            c.maxHp = in.readLong();
            c.posX = in.readInt();
            c.posY = in.readInt();
            GameState.characters.addElement(c);
        }
        count = in.readInt();
        for (int i = 0; i < count; i++) {
            int id = in.readInt();
            int typeId = in.readInt();
            long hp = in.readLong();
            long maxHp = in.readLong();
            // Mob positions are read as ints and narrowed to shorts.
            short x = (short) in.readInt();
            short y = (short) in.readInt();
            // Type 71 builds an Enemy; every other type builds a plain Mob with fixed flags.
            GameState.mobs.addElement(typeId == 71 ? new Enemy(id, x, y, hp, maxHp) : new Mob(id, false, false, false, typeId, 0, hp, maxHp, x, y, (byte) 2, (byte) 0));
        }
        count = in.readInt();
        for (int i = 0; i < count; i++) {
            MapItem item = new MapItem();
            item.id = in.readInt();
            item.info = readTemplate(in);
            item.ownerId = in.readInt();
            item.x = in.readInt();
            item.y = in.readInt();
            GameState.mapItems.addElement(item);
        }
    }

    /** A mob type's data text, its image, and for format 2 its frame table rows. */
    private static void readMobData(DataInputStream in) throws Exception {
        int typeId = in.readInt();
        MobData data = new MobData();
        data.read(in.readUTF());
        // The image is length-prefixed, and a length of 0 leaves data.image unset.
        byte[] png = new byte[in.readInt()];
        in.readFully(png);
        if (png.length > 0) {
            data.image = Image.createImage(png, 0, png.length);
        }
        // The table is always read in full, but it is cached only when the data's format is 2.
        int[][] table = new int[in.readInt()][];
        for (int i = 0; i < table.length; i++) {
            table[i] = new int[in.readInt()];
            for (int j = 0; j < table[i].length; j++) {
                table[i][j] = in.readInt();
            }
        }
        if (data.format == 2) {
            cache.put(String.valueOf(typeId), table);
        }
        // A type id outside the types from CHARACTER is ignored, so the data read for it is
        // dropped.
        if (typeId >= 0 && typeId < Mob.mobTypes.length) {
            Mob.mobTypes[typeId].data = data;
        }
    }
}
