/*
 * Runs the boss hunt end to end. Server messages go straight into MessageHandler, step() runs one
 * pass of BossTracker and WalkControl, and sent() collects what the client wrote to the test's
 * socket so each request can be checked. setUp resets the tracker's private statics by reflection
 * and fixes the map names, client ids and zone stepping the tests count on. tearDown clears them
 * so these shared statics do not carry into later tests.
 */
package unnamed;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Vector;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import main.GameMain;

/**
 * The boss hunt: server chat queues a boss map, BossTracker's state machine walks there, scans
 * its zones and tells the other clients where the boss is. The test's ServerSocket is the game
 * server; the client's requests are read from it.
 */
public class BossHuntTest {
    /**
     * Command byte of the empty frame sent() writes after the real ones; if the client itself sent
     * a 99, sent() would stop at that frame early.
     */
    private static final int MARK = 99;
    private ServerSocket server;
    private Socket socket;
    private DataInputStream in;

    interface Payload { void write(DataOutputStream d) throws IOException; }

    /**
     * Reads a private static of BossTracker by name, and set below writes one; this is how the
     * tests reach the state, queue and location, which have no accessors.
     */
    private static Object get(String name) throws Exception {
        Field f = BossTracker.class.getDeclaredField(name);
        f.setAccessible(true);
        return f.get(null);
    }

    private static void set(String name, Object value) throws Exception {
        Field f = BossTracker.class.getDeclaredField(name);
        f.setAccessible(true);
        f.set(null, value);
    }

    @Before
    public void setUp() throws Exception {
        Emulator.init();
        for (String name : new String[] { "lastStateTick", "lastStateTime" }) set(name, 0L);
        set("state", 0);
        set("waitingZones", new Vector());
        set("bossLocation", null);
        BossTracker.currentBoss = null;
        BossTracker.autoEnabled = false;
        // The other clients' ids, in the order the boss zone is sent to them; an isboss message
        // from 101 is taken, one from the player's own id 77 is not.
        BossTracker.clientIds = new long[] { 101, 102 };
        // With targetZone 1 and zoneStep 2 the scan asks for zone 1 first and then 1 + 2 = 3, the
        // numbers the first test checks.
        BossTracker.targetZone = 1;
        BossTracker.zoneStep = 2;
        BossTracker.lagCounter = 30;
        GameState.characters.removeAllElements();
        GameState.mapItems.removeAllElements();
        Arrays.fill(GameState.skillSlots, null);
        GameState.getInstance().zoneList = null;
        // The 43 names cover indices 0 to 42, including 42, the map the parser is expected to
        // queue for Super Bojack; only 5 and 39 carry the names the boss chat uses.
        String[] names = new String[43];
        for (int i = 0; i < names.length; i++) names[i] = "Map " + i;
        names[5] = "Rừng Bamboo";
        names[39] = "Đảo Kame";
        MapUtil.mapNames = names;
        MapUtil.mapId = 0;
        MapUtil.zoneId = 0;
        WalkControl.autoWalking = false;
        GameContext.online = true;
        GameContext p = GameContext.getPlayer();
        p.charId = 77;
        p.race = 1;
        p.hp = p.maxHp = 5000;
        p.mp = p.maxMp = 3000;
        p.target = null;

        // Port 0 takes any free port; ClientLink connects the client to it and reads off the login
        // frame, so the stream begins at the first request.
        server = new ServerSocket(0);
        socket = ClientLink.accept(server);
        in = new DataInputStream(socket.getInputStream());
    }

    @After
    public void tearDown() throws Exception {
        SocketClient.getInstance().disconnect();
        GameContext.online = false;
        Settings.loginPending = false;
        set("waitingZones", new Vector());
        set("bossLocation", null);
        set("state", 0);
        // Leaves no client ids behind, since other tests read BossTracker.clientIds too.
        BossTracker.clientIds = new long[0];
        socket.close();
        server.close();
    }

    /** One pass of the game loop with the state machine's step delays elapsed. */
    private static void step() throws Exception {
        set("lastStateTick", 0L);
        set("lastStateTime", 0L);
        GameMain.frameCount = 0;
        // WalkControl runs after the tracker so a walk started in this pass sends its CHANGE_MAP
        // at once: startWalking sets lastRequest to 0, and the clock is always at least 1000 past
        // that.
        BossTracker.updateBoss();
        WalkControl.update();
    }

    private static void handle(int command, Payload payload) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // The payload goes through a byte buffer so MessageHandler reads it as it would a frame
        // body from the network.
        payload.write(new DataOutputStream(bytes));
        MessageHandler.getInstance().handle(command, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /** A zone with at most one character. */
    private static void zone(DataOutputStream d, int zone, String name, int charType) throws IOException {
        // Writes a zone as the handler reads it: zone id, character count, one character's fields,
        // then two zero ints; charType 5 marks a boss in these tests, 0 does not.
        d.writeInt(zone);
        d.writeInt(name == null ? 0 : 1);
        if (name != null) {
            d.writeInt(9); d.writeUTF(name); d.writeInt(charType); d.writeByte(0);
            d.writeLong(2000000); d.writeLong(2000000); d.writeInt(30); d.writeInt(40);
        }
        d.writeInt(0);
        d.writeInt(0);
    }

    /** The requests sent since the last call, each as {command, payload stream}; a marker frame ends them. */
    private List<Object[]> sent() throws IOException {
        // The marker travels on the same connection after every earlier request, so reading up to
        // it collects exactly what was sent before; the 3000 ms socket timeout turns a lost marker
        // into a failure instead of a hang.
        SocketClient.getInstance().send(MARK, new byte[0]);
        List<Object[]> frames = new ArrayList<Object[]>();
        while (true) {
            int command = in.readUnsignedByte();
            // Each frame is an unsigned command byte, an int length and that many payload bytes.
            byte[] payload = new byte[in.readInt()];
            in.readFully(payload);
            if (command == MARK) return frames;
            frames.add(new Object[] { command, new DataInputStream(new ByteArrayInputStream(payload)) });
        }
    }

    private static List<DataInputStream> of(List<Object[]> frames, int command) {
        List<DataInputStream> found = new ArrayList<DataInputStream>();
        for (Object[] f : frames) if (((Integer) f[0]).intValue() == command) found.add((DataInputStream) f[1]);
        return found;
    }

    private static Vector waiting() throws Exception {
        return (Vector) get("waitingZones");
    }

    @Test
    public void bossChatLeadsToTheBossZoneAndTellsTheOtherClients() throws Exception {
        handle(MessageHandler.CHAT, d -> d.writeUTF("BOSS Bujin vừa xuất hiện tại Rừng Bamboo"));
        // Each step is one tracker transition or one walk request, so the chat's map 5 takes two
        // steps before CHANGE_MAP goes out.
        step(); // Wait Boss -> Về khu
        step(); // walks to map 5
        assertEquals(5, of(sent(), MobManager.CHANGE_MAP).get(0).readInt());

        // Puts the player on map 5 in an empty zone 0, after which the tracker asks for
        // targetZone.
        handle(MessageHandler.MAP, d -> { d.writeInt(5); d.writeInt(1); d.writeInt(1); d.writeBoolean(false); d.writeByte(0); d.writeByte(0); d.writeInt(0); d.writeInt(0); zone(d, 0, null, 0); });
        step(); // on map 5, zone 0: asks for the target zone
        assertEquals(1, of(sent(), MobManager.ZONE).get(0).readInt());

        handle(MessageHandler.ZONE, d -> zone(d, 1, "Bujin", 0)); // a player named Bujin is no boss
        handle(MessageHandler.ZONE_LIST, d -> { d.writeInt(6); for (int i = 0; i < 6; i++) d.writeInt(i); });
        step(); // Về khu -> Dò khu
        step(); // next zone: 1 + zoneStep
        assertEquals(3, of(sent(), MobManager.ZONE).get(0).readInt());

        handle(MessageHandler.ZONE, d -> zone(d, 3, "Bujin", 5));
        // Seeing the boss type in zone 3 moves the tracker to sending; the next step sends one
        // private message per client id.
        step(); // boss seen -> Send khu
        step();
        List<DataInputStream> messages = of(sent(), MobManager.PRIVATE_MESSAGE);
        assertEquals(2, messages.size());
        for (int i = 0; i < 2; i++) {
            assertEquals(BossTracker.clientIds[i], messages.get(i).readInt());
            String text = messages.get(i).readUTF();
            assertTrue(text, text.matches("isboss 5 3 \\d+"));
        }
    }

    @Test
    public void parserQueuesBujinAndSuperBojackMaps() throws Exception {
        BossTracker.parseBossMessage("BOSS Bojack vừa xuất hiện tại Rừng Bamboo");
        // Plain Bojack queues nothing.
        assertEquals(new Vector(), waiting());
        // Super Bojack is expected once, as 42, though its map name sits at index 39, while each
        // Bujin message adds map 5 again.
        BossTracker.parseBossMessage("BOSS Super Bojack vừa xuất hiện tại Đảo Kame");
        BossTracker.parseBossMessage("BOSS Super Bojack vừa xuất hiện tại Đảo Kame");
        BossTracker.parseBossMessage("BOSS Bujin vừa xuất hiện tại Rừng Bamboo");
        BossTracker.parseBossMessage("BOSS Bujin vừa xuất hiện tại Rừng Bamboo");
        assertEquals(new Vector(Arrays.asList(42, 5, 5)), waiting());
    }

    @Test
    public void isbossFromAnotherClientSetsTheBossLocation() throws Exception {
        // From the player's own id the message is dropped: no location, and state stays 0.
        handle(MessageHandler.PRIVATE_CHAT, d -> { d.writeInt(77); d.writeUTF("Hero"); d.writeUTF("isboss 5 2 x"); });
        assertNull(get("bossLocation"));
        assertEquals(0, get("state"));

        // From client 101 the location 5, 2 is taken even though the last field is not a number,
        // and the tracker jumps to state 3.
        handle(MessageHandler.PRIVATE_CHAT, d -> { d.writeInt(101); d.writeUTF("Other"); d.writeUTF("isboss 5 2 x"); });
        IntPair location = (IntPair) get("bossLocation");
        assertEquals(Arrays.asList(5, 2), Arrays.asList(location.first, location.second));
        assertEquals(3, get("state")); // Vào khu
    }

    @Test
    public void zoneStepPastTheZoneListLeavesTheMap() throws Exception {
        set("state", 2);
        waiting().addAll(Arrays.asList(5, 42));
        MapUtil.mapId = 5;
        MapUtil.zoneId = 4;
        GameState.getInstance().zoneList = new int[5];
        // From zone 4 the next is 4 + 2 = 6, past the five-entry zone list, so map 5 leaves the
        // queue, the state falls back to 1 and no ZONE request goes out.
        step();
        assertEquals(new Vector(Arrays.asList(42)), waiting());
        assertEquals(1, get("state")); // back to Về khu for the next map
        assertEquals(0, of(sent(), MobManager.ZONE).size());
    }
}
