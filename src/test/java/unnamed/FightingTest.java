/*
 * Drives the bot's fighting and farming logic against a fake game server. setUp resets the static
 * state of BossTracker, AutoNav, WalkControl, StatusCheck, GameState and the shared player, then
 * opens a ServerSocket on a free port and gets the server end of the client's connection. Each
 * test sets up the player, boss, slots or map items, calls BossTracker.updateBoss, AutoNav or
 * MessageHandler.handle, and checks the requests the client wrote, which sent() reads back as
 * short text. Nearly all of this state is static and shared with other test classes, so setUp must
 * run before every test and tearDown disconnects the client and clears it again.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import main.GameMain;

/**
 * Fighting and farming: skills on the boss, picking up items, auto items, stopping and reviving.
 * The test's ServerSocket is the game server; the client's requests are read from it.
 */
public class FightingTest {
    /**
     * sent() ends its read when this command comes back, so if a request the code sends had the
     * same number, sent() would stop early and drop the requests after it.
     */
    private static final int MARK = 99;
    private ServerSocket server;
    private Socket socket;
    private DataInputStream in;
    /**
     * The player object returned by getPlayer is shared by every test, so each field a test
     * depends on is set again in setUp.
     */
    private final GameContext player = GameContext.getPlayer();
    private final GameContext boss = new GameContext();
    /**
     * Ids in slot order 0 to 7 are 4, 17, 2, 3, 12, 10, 23, 11; for example, the skill-choice test
     * puts templates 5, 1, 0 and 4 in slots 0 to 3, which gives ids 10, 17, 4 and 12.
     */
    private final SkillTemplate[] templates = new SkillTemplate[8];

    /**
     * Passes null as the target object, so it only works on static fields; private fields are
     * reachable because accessibility is switched on first.
     */
    private static void set(Class<?> owner, String name, Object value) throws Exception {
        Field f = owner.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        // Only the first call in the JVM sets up the emulator; later calls return at once.
        Emulator.init();
        set(BossTracker.class, "state", 0);
        set(BossTracker.class, "bossLocation", null);
        set(BossTracker.class, "waitingZones", new java.util.Vector());
        // Zeroed timers let the first update act at once; the tests clear lastBossCheck and
        // lastItemPollTime again wherever a second call must act straight away.
        for (String name : new String[] { "lastBossCheck", "lastItemPollTime" }) set(BossTracker.class, name, 0L);
        for (String name : new String[] { "lastSendTime", "pauseStart", "lastNavTime" }) set(AutoNav.class, name, 0L);
        set(AutoNav.class, "waiting", false);
        BossTracker.currentBoss = null;
        BossTracker.autoEnabled = false;
        BossTracker.autoItemIds = new int[0];
        // The boss hp used here is at most 600000, far below this limit; the skill test lowers it
        // to 599999 to take the over-limit branch.
        BossTracker.maxTime = 100000000L;
        // LoginTest shows that a counter of 1 makes updateBoss disconnect the client; 30 keeps
        // that from happening during these tests.
        BossTracker.lagCounter = 30;
        BossTracker.mapUnlocked = true;
        WalkControl.autoWalking = false;
        // Status key 9 belongs to the charm in the auto-item test: with it off, the charm is used.
        StatusCheck.set(9, false);
        GameState.characters.removeAllElements();
        GameState.mapItems.removeAllElements();
        Arrays.fill(GameState.skillSlots, null);
        int[] ids = { 4, 17, 2, 3, 12, 10, 23, 11 };
        for (int i = 0; i < ids.length; i++) {
            templates[i] = new SkillTemplate();
            templates[i].id = ids[i];
            templates[i].mpCost = 10;
        }
        player.classInfo = new ClassInfo();
        player.skills = new Skill[0];
        player.items = new Item[0];
        player.charId = 77;
        player.name = "Hero";
        player.race = 1;
        player.hp = player.maxHp = 5000;
        player.mp = player.maxMp = 3000;
        player.status = 1;
        // The stop test recognises a stop by speedX, speedY and stateTime all being 0, so all
        // three start from a known value.
        player.busy = player.posX = player.posY = player.speedX = player.speedY = player.stateTime = 0;
        player.pendingRevive = false;
        player.target = null;
        player.selectedSkill = null;
        boss.charId = 88;
        boss.name = "Bujin";
        boss.charType = 5;
        boss.hp = boss.maxHp = 400000;

        // Port 0 lets the system pick a free port; the socket returned by ClientLink.accept
        // carries what the client writes, which in reads.
        server = new ServerSocket(0);
        socket = ClientLink.accept(server);
        in = new DataInputStream(socket.getInputStream());
    }

    @After
    public void tearDown() throws Exception {
        // SocketClient is one shared instance, so it is disconnected here so that the next test's
        // setUp can make a new connection.
        SocketClient.getInstance().disconnect();
        Settings.loginPending = false;
        BossTracker.currentBoss = null;
        BossTracker.autoItemIds = new int[0];
        StatusCheck.set(9, false);
        GameState.characters.removeAllElements();
        Arrays.fill(GameState.skillSlots, null);
        socket.close();
        server.close();
    }

    /**
     * The skill requests sent since the last call, e.g. "select 17, attack 88" (ATTACK lists the
     * first character's id); other requests show as their command number. MOVE and ZONE_LIST,
     * sent on timers, are left out.
     */
    private String sent() throws IOException {
        // The marker goes through the same client and socket after every earlier request, so once
        // it is read back, everything sent before it has been read. Each frame is an unsigned
        // command byte, an int length and that many payload bytes.
        SocketClient.getInstance().send(MARK, new byte[0]);
        StringBuilder text = new StringBuilder();
        while (true) {
            int command = in.readUnsignedByte();
            byte[] payload = new byte[in.readInt()];
            // The payload is read in full before any frame is skipped, so the stream stays lined
            // up on the next frame's command byte.
            in.readFully(payload);
            DataInputStream d = new DataInputStream(new ByteArrayInputStream(payload));
            if (command == MARK) return text.toString();
            if (command == MobManager.MOVE || command == MobManager.ZONE_LIST) continue;
            text.append(text.length() > 0 ? ", " : "");
            if (command == MobManager.SELECT_SKILL) {
                text.append("select ").append(d.readInt());
            } else if (command == MobManager.ATTACK) {
                // The ATTACK payload is parsed as a byte, an int count n followed by n skipped
                // ints, then a character count; if that count is above zero, the first character's
                // id follows. With no characters the text shows -1, and an attack on the boss
                // alone reads "attack 88".
                d.readByte();
                d.skipBytes(4 * d.readInt());
                text.append("attack ").append(d.readInt() > 0 ? d.readInt() : -1);
            } else if (command == MobManager.PICK_ITEM) {
                text.append("pick ").append(d.readInt());
            } else if (command == MobManager.ITEM_ACTION) {
                // Three bytes and a short; in the auto-item test, "item 0 1 2 -1" carries the
                // charm's inventory index 2 as the third value.
                text.append("item ").append(d.readByte()).append(' ').append(d.readByte()).append(' ')
                        .append(d.readByte()).append(' ').append(d.readShort());
            } else {
                text.append(command);
            }
        }
    }

    /** One AutoNav tick with its pause over. */
    private String tick() throws Exception {
        set(AutoNav.class, "waiting", false);
        // Clearing waiting just before the call keeps an AutoNav pause left by the previous tick
        // from turning this tick into a no-op.
        AutoNav.update();
        return sent();
    }

    private static void handle(int command, int value, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        // A payload is either one UTF string or one int; STATUS also gets a true flag, so
        // handle(STATUS, 9, null) reports status 9 as switched on.
        if (text != null) d.writeUTF(text); else d.writeInt(value);
        if (command == MessageHandler.STATUS) d.writeBoolean(true);
        MessageHandler.getInstance().handle(command, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /**
     * Each item lies at x 300 and is appended to GameState.mapItems, so the order of calls decides
     * the list order that findBestItem searches.
     */
    private static MapItem item(int id, int template, int owner) {
        MapItem m = new MapItem();
        m.id = id;
        m.info = new ItemRecord();
        m.info.index = template;
        m.ownerId = owner;
        m.x = 300;
        GameState.mapItems.addElement(m);
        return m;
    }

    @Test
    public void fightsTheBossWithTheSkillsSetAfterLogin() throws Exception {
        // The skill slots are filled from these eight templates, but only after the player has a
        // name and only on the tick after that, so the first two updates send nothing.
        player.classInfo.skillTemplates = templates;
        player.skills = new Skill[8];
        for (int i = 0; i < 8; i++) player.skills[i] = new Skill(templates[i]);
        GameState.characters.addElement(boss);
        BossTracker.autoEnabled = true;
        GameMain.frameCount = 1;
        player.name = new String(""); // a character without its name yet: the slots wait for it
        BossTracker.updateBoss();
        assertTrue(BossTracker.autoEnabled);
        assertNull(GameState.skillSlots[0]);
        player.name = "Hero";
        set(AutoNav.class, "waiting", false);
        sent();
        BossTracker.updateBoss(); // no slots yet; they are filled after this tick
        assertEquals("", sent());
        set(AutoNav.class, "waiting", false);
        BossTracker.updateBoss(); // race 1: slot 1 holds template 1 (id 17), the first of 0/17/4
        assertEquals("select 17, attack 88", sent());

        // Slots are cleared to make the race-2 choice start afresh: one update fills the slots,
        // then with lastBossCheck cleared before each call, one update selects id 23 and the next
        // attacks.
        player.race = 2;
        Arrays.fill(GameState.skillSlots, null);
        BossTracker.updateBoss(); // race 2: slot 0 gets template 6 (id 23)
        assertEquals("", sent());
        set(BossTracker.class, "lastBossCheck", 0L);
        BossTracker.updateBoss();
        assertEquals("select 23", sent());
        set(BossTracker.class, "lastBossCheck", 0L);
        BossTracker.updateBoss();
        assertEquals("attack 88", sent());
    }

    @Test
    public void picksUpItemsAndUsesAutoItemsWhoseStatusIsOff() throws Exception {
        // Only the player's own items with templates 457 and 861 can be chosen: item 3 belongs to
        // owner 500 and item 4 has template 999, and neither is returned by either search.
        MapItem own457 = item(1, 457, 77);
        MapItem own861 = item(2, 861, 77);
        item(3, 457, 500); // another player's
        item(4, 999, 77);
        AutoNav.searchFromStart = true; // even zone id: the last match from the start
        assertSame(own861, AutoNav.findBestItem());
        AutoNav.searchFromStart = false; // odd: the last match from the end
        assertSame(own457, AutoNav.findBestItem());
        // After items are found, mapUnlocked reads false even though setUp set it true.
        assertFalse(BossTracker.mapUnlocked);
        // With searchFromStart still false, navigation picks item 1, the template-457 item the
        // last search returned.
        AutoNav.updateNavigation(System.currentTimeMillis());
        assertEquals("pick 1", sent());

        GameState.mapItems.removeAllElements();
        // The charm has template 521, which is in autoItemIds, and its status key 9 is off, so
        // updateBoss uses it. Once STATUS reports 9 on and the poll timer is cleared, the next
        // update sends nothing.
        BossTracker.autoItemIds = new int[] { 521 };
        Item charm = new Item();
        charm.index = 2;
        charm.template = new ItemRecord();
        charm.template.index = 521;
        charm.template.statusKey = 9;
        player.items = new Item[] { charm };
        GameMain.frameCount = 0;
        BossTracker.updateBoss();
        assertEquals("item 0 1 2 -1", sent());
        handle(MessageHandler.STATUS, 9, null); // status 9 on
        set(BossTracker.class, "lastItemPollTime", 0L);
        BossTracker.updateBoss();
        assertEquals("", sent());
    }

    @Test
    public void skillChoiceRules() throws Exception {
        // Slots 0 to 3 hold ids 10, 17, 4 and 12. For a boss above 500000 hp, slot 2 (id 4) is
        // taken first: one tick selects it, the next attacks.
        Skill[] slots = { new Skill(templates[5]), new Skill(templates[1]), new Skill(templates[0]), new Skill(templates[4]) };
        System.arraycopy(slots, 0, GameState.skillSlots, 0, 4);
        BossTracker.currentBoss = boss;
        boss.hp = 600000;
        assertEquals("select 4", tick()); // boss branch: slot 2 first, mp skill unused while not busy
        assertEquals("attack 88", tick());

        player.selectedSkill = null;
        player.busy = 1;
        // While busy, the mp skill in slot 3 (id 12) is used on the player's own id 77 instead of
        // the boss.
        assertEquals("select 12, attack 77", tick()); // busy: the mp skill in slot 3 on itself

        player.busy = 0;
        // A boss hp of 600000 is above a maxTime of 599999, so the first slot whose id is 0, 17 or
        // 4 is used: slot 1, id 17.
        BossTracker.maxTime = 599999; // beyond maxTime: the first slot with id 0/17/4
        assertEquals("select 17, attack 88", tick());
        BossTracker.maxTime = 100000000L;
        boss.hp = 500000;
        slots[1].lastUsed = 0;
        // At 500000 hp (not above 500000), the tick only attacks with the skill already selected,
        // even with slot 1's lastUsed cleared.
        assertEquals("attack 88", tick()); // not above 500000 either

        slots[1].locked = true; // a locked first match: slot 2 is not tried
        slots[1].lastUsed = slots[2].lastUsed = 0;
        // When slot 1, the first match, is locked, nothing is sent: the search does not go on to
        // slot 2.
        assertEquals("", tick());
    }

    @Test
    public void stopsAtTwentyPercentAndOnLowKi() throws Exception {
        // The limits are 20% of max: 1000 of 5000 hp and 600 of 3000 mp. At 1000 hp or 600 mp the
        // player stops; at 1001 and 601 it goes on.
        long[][] hpMp = { { 1000, 3000 }, { 1001, 600 }, { 1001, 601 } }; // 20% of 5000 hp, 3000 mp
        boolean[] stops = { true, true, false };
        for (int i = 0; i < hpMp.length; i++) {
            player.hp = hpMp[i][0];
            player.mp = hpMp[i][1];
            player.speedX = player.speedY = player.stateTime = 5;
            tick();
            assertEquals("hp " + player.hp + " mp " + player.mp, stops[i], player.speedX + player.speedY + player.stateTime == 0);
        }
        player.speedX = player.speedY = player.stateTime = 5;
        // An INFO message saying there is not enough ki also stops the player at once, with no
        // tick needed.
        handle(MessageHandler.INFO, 0, "Không đủ KI để dùng chiêu");
        assertEquals(Arrays.asList(0, 0, 0), Arrays.asList(player.speedX, player.speedY, player.stateTime));
    }

    @Test
    public void diesAndRevivesOnTheNextStateStep() throws Exception {
        player.mp = 100;
        // DIE for the player's own id 77 sets a pending revive, hp 0 and status 14. The REVIVE
        // request waits for an update with frameCount 0; after it, hp and mp are back to max (5000
        // and 3000) and status is 1.
        handle(MessageHandler.DIE, 77, null);
        assertEquals(Arrays.asList(true, 0L, 14), Arrays.asList(player.pendingRevive, player.hp, player.status));
        GameMain.frameCount = 1;
        BossTracker.updateBoss();
        assertEquals("", sent());
        GameMain.frameCount = 0;
        BossTracker.updateBoss();
        assertEquals(String.valueOf(MobManager.REVIVE), sent());
        assertEquals(Arrays.asList(false, 5000L, 3000L, 1), Arrays.asList(player.pendingRevive, player.hp, player.mp, player.status));
    }
}
