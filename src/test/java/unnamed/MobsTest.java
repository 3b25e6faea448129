/*
 * Tests mobs, enemies, trackers and effect lists in the emulator. reset clears the static mob
 * lists and types, the message cache, the three effect lists, the player's targets and the camera
 * before each test. Most tests build a Mob or Enemy directly and call update, render, wake or kill
 * on it. zoneMobsLoadAttackFlinchAndDie instead runs ZoneRun inside a MIDletClassLoader and feeds
 * it server frames through MessageHandler. The hp bar images are captured per test instance and
 * restored after each test, because one test replaces them.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.filled;
import static unnamed.Emulator.on;
import static unnamed.Emulator.pixel;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.concurrent.Callable;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Assert;
import org.junit.Before;
import org.junit.Test;
import org.microemu.Injected;
import org.microemu.app.classloader.MIDletClassLoader;
import org.microemu.app.classloader.MIDletClassLoaderConfig;
import org.microemu.app.util.MIDletResourceLoader;
import org.microemu.app.util.MIDletThread;
import org.microemu.log.Logger;

import main.GameMain;

/**
 * Mobs: a zone's mobs from a ZONE frame, their data, attack, hit and death through
 * MessageHandler; then the Mob, Enemy, Tracker and EffectList rules.
 */
public class MobsTest {
    /**
     * JUnit creates a new instance for each test, so these are the images as they were before that
     * test began.
     */
    private final Image[] hpImages = { GameState.hpRedImage, GameState.hpYellowImage, GameState.hpGreenImage };

    @Before
    public void reset() throws Exception {
        Emulator.init();
        GameState.mobs.removeAllElements();
        GameState.characters.removeAllElements();
        // Twelve empty types cover every type id the direct tests use, up to 10 in the eviction
        // test; a type with no data counts as not loaded.
        Mob.mobTypes = new MobType[12];
        for (int i = 0; i < 12; i++) {
            Mob.mobTypes[i] = new MobType();
        }
        Mob.lastMobs.removeAllElements();
        Mob.newMobs.removeAllElements();
        MessageHandler.cache.clear();
        for (String name : new String[] { "lowList", "midList", "highList" }) {
            // lowList and midList are only reachable by reflection; all three lists are cleared so
            // that size checks on effects start from zero.
            list(name).removeAllElements();
        }
        GameContext player = GameContext.getPlayer();
        player.lockedMob = player.targetMob = null;
        player.targetChar = null;
        player.tracker = null;
        // The camera sits at the origin with a 176 by 176 view, so the map coordinates in the
        // render test are also screen pixels.
        GameMain.frameCount = Camera.x = Camera.y = 0;
        Camera.width = Camera.height = 176;
    }

    @After
    public void restoreHpImages() {
        GameState.hpRedImage = hpImages[0];
        GameState.hpYellowImage = hpImages[1];
        GameState.hpGreenImage = hpImages[2];
    }

    private static EffectList list(String name) throws Exception {
        Field field = EffectList.class.getDeclaredField(name);
        field.setAccessible(true);
        return (EffectList) field.get(null);
    }

    private static Mob mob(int id, int typeId, long hp, int x, int y) {
        // Only the id, type, hp and position change between calls; the other constructor arguments
        // are fixed, including the 100 that sets the hp scale in the hp-bar test.
        return new Mob(id, false, false, false, typeId, 0, hp, 100, (short) x, (short) y, (byte) 2, (byte) 0);
    }

    /**
     * Runs in the emulator's MIDlet class loader, as the client does: only there does
     * "".getClass().getResourceAsStream see the jar's /Mob/0 (plain Java 9+ looks in java.base).
     * Those classes have statics of their own; the emulator's log is off meanwhile.
     */
    @Test
    public void zoneMobsLoadAttackFlinchAndDie() throws Exception {
        // The loader delegates to the test's class loader. Injected, MIDletThread and Assert are
        // kept out of its class rewriting, so those classes are used as they are.
        MIDletClassLoader loader = new MIDletClassLoader(MobsTest.class.getClassLoader());
        loader.configure(new MIDletClassLoaderConfig(), true);
        for (Class<?> shared : new Class<?>[] { Injected.class, MIDletThread.class, Assert.class }) {
            loader.disableClassPreporcessing(shared);
        }
        // Mob and ZoneRun are defined by this loader itself, so they get statics of their own,
        // separate from those used by the other tests.
        loader.addClassURL(Mob.class.getName());
        loader.addClassURL(ZoneRun.class.getName());
        Field field = Logger.class.getDeclaredField("loggerAppenders");
        field.setAccessible(true);
        // The appender list is copied, then emptied to silence the emulator's log during the run;
        // the finally block puts the same appenders back.
        List<Object> appenders = (List<Object>) field.get(null), saved = new ArrayList<Object>(appenders);
        appenders.clear();
        // Resource lookups go through the new loader while ZoneRun runs, and the old loader is
        // restored even if an assertion fails.
        ClassLoader old = MIDletResourceLoader.classLoader;
        MIDletResourceLoader.classLoader = loader;
        try {
            ((Callable<?>) loader.loadClass(ZoneRun.class.getName()).newInstance()).call();
        } finally {
            MIDletResourceLoader.classLoader = old;
            appenders.addAll(saved);
        }
    }

    /**
     * ZoneRun is loaded under its name in the other loader, where it is a different class from
     * this one. The caller can therefore only cast it to Callable, which both loaders share, and
     * not to ZoneRun.
     */
    public static class ZoneRun implements Callable<Object> {
        /** A payload: Integer as int, Long as long, String as UTF. */
        static DataInputStream data(Object... values) throws Exception {
            // Any value that is not a Long or a String is cast to Integer, so other types throw
            // ClassCastException.
            ByteArrayOutputStream bytes = new ByteArrayOutputStream();
            DataOutputStream out = new DataOutputStream(bytes);
            for (Object v : values) {
                if (v instanceof Long) {
                    out.writeLong((Long) v);
                } else if (v instanceof String) {
                    out.writeUTF((String) v);
                } else {
                    out.writeInt((Integer) v);
                }
            }
            return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
        }

        /** Game frames: the frame count goes up and every mob of the zone updates. */
        static void update(int frames) {
            // Mobs are fetched by index on every frame, so a mob reset in place stays in the loop.
            for (int f = 0; f < frames; f++) {
                GameMain.frameCount++;
                for (int i = 0; i < GameState.mobs.size(); i++) {
                    ((Mob) GameState.mobs.elementAt(i)).update();
                }
            }
        }

        public Object call() throws Exception {
            ServerSocket server = new ServerSocket(0);
            SocketClient client = SocketClient.getInstance();
            try {
                client.setListener(MessageHandler.getInstance());
                // Connecting sends LOGIN first; its payload is read and discarded, so the next
                // byte is the next request's command.
                client.connect("127.0.0.1", server.getLocalPort());
                Socket socket = server.accept();
                // With a 5-second read timeout, a request that never comes makes the read fail
                // instead of hanging the run.
                socket.setSoTimeout(5000);
                DataInputStream requests = new DataInputStream(socket.getInputStream());
                assertEquals(MobManager.LOGIN, requests.readUnsignedByte());
                requests.readFully(new byte[requests.readInt()]);

                SoundPlayer.enabled = false;
                GameContext player = GameContext.getPlayer();
                player.charId = 77;
                player.posX = player.posY = 100;
                player.hp = 5000;
                player.mp = 1000;
                int[] flags = new int[20 * 6];
                // The map is 20 by 6 tiles with ground flag 2 on row 4. Since row 4 spans y 96 to
                // 119, tiles are 24 pixels high, and the mobs placed at y 96 stand on the top of
                // the ground.
                Arrays.fill(flags, 4 * 20, 5 * 20, 2); // ground on row 4 (y 96 to 119)
                MapUtil.setMap(1, 20, 6, new int[20 * 6], flags);
                Mob.mobTypes = new MobType[] { new MobType(), new MobType() };
                Mob.mobTypes[0].moveType = 1; // walks home
                Mob.mobTypes[0].range = 200;
                Mob.mobTypes[0].baseHp = 150;
                MessageHandler handler = MessageHandler.getInstance();
                // The records place mob 1 (type 0) at x 300, mob 2 (type 0) at x 80 and mob 3
                // (type 1) at x 200, all at y 96; the fourth record, with 9000 hp, becomes an
                // Enemy.
                handler.handle(MessageHandler.ZONE, data(3, 0, 4, 1, 0, 100L, 100L, 300, 96, 2, 0, 100L, 100L, 80, 96,
                        3, 1, 80L, 80L, 200, 96, 4, 71, 9000L, 9000L, 150, 96, 0));
                Mob ranged = (Mob) GameState.mobs.elementAt(0), melee = (Mob) GameState.mobs.elementAt(1);
                Mob late = (Mob) GameState.mobs.elementAt(2);
                assertTrue(GameState.mobs.elementAt(3) instanceof Enemy);
                // type 0 is read from the jar; only type 1 is asked for, once
                assertEquals(32, Mob.mobTypes[0].data.frameWidth);
                // Type 0 came from the jar, so the only request is one LOAD_MOB; the 200 ms wait
                // then shows that nothing else was sent.
                assertEquals(MobManager.LOAD_MOB, requests.readUnsignedByte());
                assertEquals(4, requests.readInt());
                assertEquals(1, requests.readInt());
                Thread.sleep(200);
                assertEquals(0, requests.available());

                // MOB_DATA for type 1 supplies properties text, giving frameHeight 24, and a frame
                // table cached under the key "1", whose first row is 40, 41.
                handler.handle(MessageHandler.MOB_DATA, data(1, "format=2\nframeWidth=20\nframeHeight=24", 0,
                        6, 2, 40, 41, 1, 0, 1, 0, 1, 0, 1, 0, 1, 0));
                assertEquals(24, Mob.mobTypes[1].data.frameHeight);
                assertArrayEquals(new int[] { 40, 41 }, ((int[][]) MessageHandler.cache.get("1"))[0]);

                // the far mob (its type had no size yet when made) shoots from where it stands, the
                // near one steps beside the player; both hit on the third frame, once
                handler.handle(MessageHandler.MOB_ATTACK, data(1, 77, 100L, 10L));
                handler.handle(MessageHandler.MOB_ATTACK, data(2, 77, 7L, 0L));
                assertEquals(3, ranged.state);
                // The melee mob moves to 100 - 32 = 68, one type-0 frame width from the player at
                // x 100.
                assertEquals(100 - 32, melee.posX);
                update(2);
                assertEquals(5000, player.hp);
                assertEquals(41, late.currentFrame); // second frame of the type's format-2 table
                update(1);
                assertEquals(5000 - 107, player.hp);
                assertEquals(990, player.mp);
                assertEquals(300, ranged.posX);
                // The shot adds its flash and its landing, and each of the two hits adds a mark,
                // giving 4 entries; seven more frames show that neither attack hits again.
                assertEquals(4, EffectList.highList.size()); // the shot's flash and landing, two hit marks
                update(7);
                assertEquals(5000 - 107, player.hp);

                // A hit leaving 40 of mob 1's 100 hp locks the player onto that mob, sets state 7
                // and hpPercent 40. The loop then lets the flinch run for up to 40 frames, and the
                // mob must end in state 5.
                handler.handle(MessageHandler.MOB_HIT, data(1, 40L));
                assertSame(ranged, player.lockedMob);
                assertEquals(7, ranged.state);
                assertEquals(40, ranged.hpPercent);
                for (int i = 0; i < 40 && ranged.state == 7; i++) {
                    update(1);
                }
                assertEquals(5, ranged.state);

                // At hp 0 the mob enters state 1. While it stays in that state, fell records any
                // frame where y grows, and bounced records any later frame where y shrinks, so
                // bounced needs a fall followed by a rise.
                handler.handle(MessageHandler.MOB_HIT, data(1, 0L));
                assertEquals(1, ranged.state);
                int prev = ranged.posY;
                boolean fell = false, bounced = false;
                for (int i = 0; i < 100 && ranged.state == 1; i++) {
                    update(1);
                    if (ranged.state == 1) {
                        fell |= ranged.posY > prev;
                        bounced |= fell && ranged.posY < prev;
                        prev = ranged.posY;
                    }
                }
                assertTrue(bounced);
                // not a leader: reset in place to a hidden mob at the origin with the type's hp
                assertEquals(0, ranged.state);
                assertEquals(150, ranged.hp);
                assertEquals(0, ranged.posX + ranged.posY);
                assertSame(ranged, GameState.mobs.elementAt(0));
                socket.close();
                return null;
            } finally {
                client.disconnect();
                server.close();
            }
        }
    }

    @Test
    public void wakeOnlyFromFiveAndIdleOnlyHiddenOrDying() {
        // State values 0 to 7 are checked for both a Mob and an Enemy: only states 0 and 1 count
        // as idle, and wake changes only state 5, moving it to 2.
        for (Mob mob : new Mob[] { mob(1, 70, 10, 0, 0), new Enemy(2, (short) 0, (short) 0, 10, 10) }) {
            for (int state = 0; state <= 7; state++) {
                mob.state = state;
                assertEquals(state <= 1, mob.isIdle());
                mob.wake();
                assertEquals(state == 5 ? 2 : state, mob.state);
            }
        }
    }

    @Test
    public void shadowOverAGapSnapsToTheTopOfTheGroundRow() {
        // The map is 20 by 8 tiles with ground on row 6. A mob at y 100 has no ground under it
        // until row 6, so its shadow goes to y 6 × 24 = 144.
        int[] flags = new int[20 * 8];
        Arrays.fill(flags, 6 * 20, 7 * 20, 2); // ground on row 6 (y 144 to 167)
        MapUtil.setMap(1, 20, 8, new int[20 * 8], flags);
        Mob.mobTypes[0].data = new MobData();
        Mob mob = mob(1, 0, 10, 100, 100);
        mob.update();
        assertEquals(144, mob.shadowY);
    }

    @Test
    public void tenLoadedTypesAreCutToFiveInIndexOrder() {
        // Types 0 to 8 are loaded, then mob 1 brings in type 9: with these ten loaded, none loses
        // its data. Mob 2 of type 10 then clears types 0 to 4, and types 5 to 10 keep their data.
        for (int i = 0; i < 9; i++) {
            Mob.mobTypes[i].data = new MobData();
        }
        mob(1, 9, 10, 0, 0);
        for (int i = 0; i < 10; i++) {
            assertNotNull("nine loaded evict nothing: " + i, Mob.mobTypes[i].data);
        }
        mob(2, 10, 10, 0, 0);
        for (int i = 0; i < 11; i++) {
            assertEquals("type " + i, i >= 5, Mob.mobTypes[i].data != null);
        }
    }

    @Test
    public void hpBarColourByPercentDrawnOnlyForTheLockedMob() {
        // With the scale of 100 that mob() passes, hp 29 gets the red bar, hp 30 and 59 the yellow
        // bar, and hp 60 the green bar.
        Image red = GameState.hpRedImage = filled(40, 4, 0xff0000);
        Image yellow = GameState.hpYellowImage = filled(40, 4, 0xffff00);
        Image green = GameState.hpGreenImage = filled(40, 4, 0x00ff00);
        MobData data = Mob.mobTypes[0].data = new MobData();
        data.frameWidth = data.frameHeight = 32;
        data.image = filled(32, 32, 0);
        Mob mob = mob(1, 0, 29, 88, 100);
        Image[] expected = { red, yellow, yellow, green };
        long[] hps = { 29, 30, 59, 60 };
        for (int i = 0; i < hps.length; i++) {
            mob.hp = hps[i];
            mob.updateHpBar();
            assertSame("hp " + hps[i], expected[i], mob.hpBarImage);
        }

        mob.hp = 20;
        mob.updateHpBar();
        Image screen = filled(176, 176, 0);
        // The 40-pixel bar centred on x 88 starts at 68, and 100 - 32 - 5 gives y 63; the probe at
        // (69, 64) lies inside it.
        int barX = 88 - 20, barY = 100 - 32 - 5; // centred, 5 above the mob's half height
        // While another mob is locked, render draws no bar, so the probe stays black; once this
        // mob is locked, it turns red.
        GameContext.getPlayer().lockedMob = new Mob();
        mob.render(on(screen));
        assertEquals(0, pixel(screen, barX + 1, barY + 1));
        GameContext.getPlayer().lockedMob = mob;
        mob.render(on(screen));
        assertEquals(0xff0000, pixel(screen, barX + 1, barY + 1));
    }

    @Test
    public void enemyHitsEveryPathEntryOnFrameEightThenKillThrowsItBack() {
        // Two path entries at x 200 and 220 each have 1000 hp. Through frames 1 to 7 neither loses
        // hp; on frame 8 each loses its own damage once (30 and 40), and they stay at 970 and 960
        // through frame 12, with the enemy back in state 2.
        Enemy enemy = new Enemy(5, (short) 100, (short) 96, 500, 500);
        GameContext a = new GameContext(), b = new GameContext();
        a.posX = 200;
        b.posX = 220;
        a.hp = b.hp = 1000;
        enemy.setAttack(new GameContext[] { a, b }, new long[] { 30, 40 }, (byte) 3);
        for (int frame = 1; frame <= 12; frame++) {
            enemy.update();
            assertEquals("frame " + frame, frame < 8 ? 1000 : 970, a.hp);
            assertEquals("frame " + frame, frame < 8 ? 1000 : 960, b.hp);
        }
        assertEquals(2, enemy.state);

        // kill sets hp 0 and state 1 with stateTimer -3, facing 1 and velocity -1.
        enemy.kill();
        assertEquals(0, enemy.hp);
        assertEquals(1, enemy.state);
        assertEquals(-3, enemy.stateTimer);
        assertEquals(1, enemy.facing);
        assertEquals(-1, enemy.velocity);

        // isBusy is false for kind 0 when not attacking; either kind 1 or isAttacking makes it
        // true.
        assertFalse(enemy.isBusy());
        enemy.kind = 1;
        assertTrue(enemy.isBusy());
        enemy.kind = 0;
        enemy.isAttacking = true;
        assertTrue(enemy.isBusy());
    }

    @Test
    public void trackerEndsOnReachingTheTargetOrWhenItIsGone() {
        GameContext player = GameContext.getPlayer();
        // The tracker starts at (0, 0), and the target at (150, 100) must be reached within 30
        // follow calls. On arrival the tracker clears the player's tracker field and adds one hit
        // effect.
        ImageSet shot = new ImageSet(new short[] { 1, 2, 3 });
        player.targetChar = new GameContext();
        player.targetChar.posX = 150;
        player.targetChar.posY = 100;
        player.tracker = new Tracker(player, shot, 0, 0, 30);
        int calls = 0;
        for (; player.tracker != null && calls < 30; calls++) {
            player.tracker.follow();
        }
        assertNull(player.tracker);
        assertTrue("reached before giving up: " + calls, calls < 30);
        assertEquals(1, EffectList.highList.size()); // the hit at the target

        // With no target, the first follow clears the tracker and adds no effect, so the list
        // stays at 1.
        player.targetChar = null;
        player.tracker = new Tracker(player, shot, 0, 0, 30);
        player.tracker.follow();
        assertNull(player.tracker);
        assertEquals(1, EffectList.highList.size());
    }

    @Test
    public void updateAllRemovesFinishedEffectsAndDrawAllSkipsThem() throws Exception {
        // An effect without an image runs 4 frames per pass. After 4 updates, the effects made
        // with 1 have finished and been removed from the high and mid lists, and those made with 2
        // remain.
        EffectAnim once = new EffectAnim(102, 20, 20, 1), twice = new EffectAnim(102, 60, 20, 2);
        EffectList.addHigh(once);
        EffectList.addHigh(twice);
        EffectList.addMid(new EffectAnim(102, 0, 0, 1));
        EffectList.addLow(new EffectAnim(102, 0, 0, 2));
        for (int i = 0; i < 4; i++) { // an effect without image has 4 frames
            EffectList.updateAll();
        }
        assertEquals(Arrays.asList(twice), EffectList.highList);
        assertTrue(list("midList").isEmpty());
        assertEquals(1, list("lowList").size());

        // A finished effect added again stays in the list, but drawAll skips it: (20, 20) stays
        // black, while the running effect at (60, 20) draws a white pixel.
        EffectList.addHigh(once); // finished, not yet removed
        Image screen = filled(100, 40, 0);
        EffectList.highList.drawAll(on(screen));
        assertEquals(0xffffff, pixel(screen, 60, 20));
        assertEquals(0, pixel(screen, 20, 20));
    }
}
