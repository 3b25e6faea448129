package unnamed;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

/**
 * Requests to the game server, one frame each on the main SocketClient. The numbers below are
 * the request commands; MessageHandler holds the numbers of what comes back.
 */
public final class MobManager {
    public static final int LOGIN = 1;
    public static final int ZONE = 2;
    public static final int ZONE_LIST = 3;
    public static final int PRIVATE_MESSAGE = 4;
    public static final int SELECT_SKILL = 5;
    public static final int ATTACK = 6;
    public static final int ITEM_ACTION = 7;
    public static final int REVIVE = 8;
    public static final int MOVE = 9;
    public static final int PICK_ITEM = 10;
    public static final int SUBMIT = 11;
    public static final int REQUEST = 12;
    public static final int LOAD_MOB = 13;
    public static final int CHANGE_MAP = 14;

    private static MobManager instance;
    private ByteArrayOutputStream bytes;
    private DataOutputStream data;

    public static MobManager getInstance() {
        if (instance == null) {
            instance = new MobManager();
        }
        return instance;
    }

    /**
     * Every request starts a fresh buffer in these shared fields; the request methods are
     * synchronized so two payloads cannot mix.
     */
    private DataOutputStream begin() {
        this.bytes = new ByteArrayOutputStream();
        this.data = new DataOutputStream(this.bytes);
        return this.data;
    }

    /**
     * SocketClient.send adds the command byte and the length, so the payload holds only the
     * fields; it is dropped when not connected.
     */
    private void send(int command) {
        SocketClient.getInstance().send(command, this.bytes.toByteArray());
    }

    public final synchronized void login(String account, String password) {
        try {
            // Null account or password goes out as an empty string because writeUTF cannot take
            // null. The five strings must keep this order.
            begin().writeUTF(account == null ? "" : account);
            this.data.writeUTF(password == null ? "" : password);
            this.data.writeUTF(MessageHandler.typeClient);
            this.data.writeUTF(MessageHandler.mamay1);
            this.data.writeUTF(MessageHandler.mamay2);
            send(LOGIN);
        } catch (IOException e) {
        }
    }

    public final synchronized void requestZone(int zone) {
        try {
            begin().writeInt(zone);
            send(ZONE);
        } catch (IOException e) {
        }
    }

    public final synchronized void requestZoneList() {
        begin();
        send(ZONE_LIST);
    }

    public final synchronized void changeMap(int mapId) {
        try {
            begin().writeInt(mapId);
            send(CHANGE_MAP);
        } catch (IOException e) {
        }
    }

    /**
     * Text must not be null: writeUTF would throw NullPointerException, which is not caught here.
     */
    public final synchronized void sendPrivateMessage(String text, int charId) {
        try {
            begin().writeInt(charId);
            this.data.writeUTF(text);
            send(PRIVATE_MESSAGE);
        } catch (IOException e) {
        }
    }

    public final synchronized void selectSkill(int skillId) {
        try {
            begin().writeInt(skillId);
            send(SELECT_SKILL);
        } catch (IOException e) {
        }
    }

    // Icons of the player's homing shot, by direction
    private static ImageSet shot = new ImageSet(new short[] { 1000, 1001, 1002 });

    /**
     * Attacks the mobs and characters with the selected skill; type 2 is a skill attack. The
     * player's shot homes in on the first character attacked.
     */
    public final synchronized void sendAttack(ObjectList mobs, ObjectList chars, int type) {
        GameContext player = GameContext.getPlayer();
        // Only when the first character is not the player and no shot is already flying; the
        // character target then replaces any mob target.
        if (chars.size() > 0 && chars.elementAt(0) != player && chars.elementAt(0) != null && player.tracker == null) {
            player.targetMob = null;
            player.targetChar = (GameContext) chars.elementAt(0);
            // The shot starts half the player's height above its position.
            player.tracker = new Tracker(player, shot, player.posX, player.posY - player.height / 2, 30);
        }
        try {
            // Layout: type byte, mob count, mob ids, character count, character ids. Every mob
            // entry must be a Mob.
            begin().writeByte(type);
            this.data.writeInt(mobs.size());
            for (int i = 0; i < mobs.size(); i++) {
                this.data.writeInt(((Mob) mobs.elementAt(i)).mobId);
            }
            this.data.writeInt(chars.size());
            for (int i = 0; i < chars.size(); i++) {
                GameContext c = (GameContext) chars.elementAt(i);
                // A null character entry is sent as id -1.
                this.data.writeInt(c == null ? -1 : c.charId);
            }
            send(ATTACK);
        } catch (IOException e) {
        }
    }

    /** Action 0, where 1 (the bag), slot index, count (-1 all): uses the item. */
    public final synchronized void sendItemAction(byte action, byte where, byte index, short count) {
        try {
            begin().writeByte(action);
            this.data.writeByte(where);
            this.data.writeByte(index);
            this.data.writeShort(count);
            send(ITEM_ACTION);
        } catch (IOException e) {
        }
    }

    public final synchronized void sendRevive() {
        begin();
        send(REVIVE);
    }

    /** Tells the server where the player now stands. */
    public final synchronized void sendMove() {
        try {
            begin().writeInt(GameContext.getPlayer().posX);
            this.data.writeInt(GameContext.getPlayer().posY);
            send(MOVE);
        } catch (IOException e) {
        }
    }

    /** Picks up the item with this id from the map. */
    public final synchronized void pickItem(int id) {
        try {
            begin().writeInt(id);
            send(PICK_ITEM);
        } catch (IOException e) {
        }
    }

    /** The texts typed into the input dialog's fields. */
    public final synchronized void submit(TouchButton[] fields) {
        try {
            // The count is one byte, so only the low 8 bits of a length over 255 are sent.
            begin().writeByte(fields.length);
            for (int i = 0; i < fields.length; i++) {
                this.data.writeUTF(fields[i].getText());
            }
            send(SUBMIT);
        } catch (IOException e) {
        }
    }

    /** A choice from the option list: type 2 alone, 4 with a partner. */
    public final synchronized void request(byte type, byte id, String text) {
        try {
            begin().writeByte(type);
            this.data.writeByte(id);
            // Null text is sent as an empty string.
            this.data.writeUTF(text == null ? "" : text);
            send(REQUEST);
        } catch (IOException e) {
        }
    }

    /** Asks for a mob type's data and image that the jar does not hold. */
    public final synchronized void requestLoad(int typeId) {
        try {
            begin().writeInt(typeId);
            send(LOAD_MOB);
        } catch (IOException e) {
        }
    }
}
