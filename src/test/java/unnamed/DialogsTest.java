/*
 * Drives dialog boxes, chat bubbles, map popups and menu buttons through the same calls the game
 * screen makes. NPC talk arrives as a MessageHandler frame, frames(n) runs the effect updates and
 * press(key) the screen's input, and the tests then read back the shared statics these classes
 * use. reset puts every such static back before each test, since boxes, popups, the message list
 * and the current screen all persist between tests.
 */
package unnamed;

import static org.junit.Assert.*;
import static unnamed.Emulator.filled;
import static unnamed.Emulator.on;
import static unnamed.Emulator.pixel;

import java.io.*;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.microedition.lcdui.Image;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;

import main.GameMain;

/** NPC talk boxes, chat bubbles, map popups and buttons, as the game screen drives them. */
public class DialogsTest {

    /**
     * Writes the NPC_TALK layout: portrait as a short, dialog type as a byte, the text whose pages
     * are split at //, and an empty second string.
     */
    private static void talk(int portrait, int type, String text) throws Exception {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        DataOutputStream d = new DataOutputStream(bytes);
        d.writeShort(portrait); d.writeByte(type); d.writeUTF(text); d.writeUTF("");
        MessageHandler.getInstance().handle(MessageHandler.NPC_TALK, new DataInputStream(new ByteArrayInputStream(bytes.toByteArray())));
    }

    /** What GameState.update does to the open boxes, n frames. */
    private static void frames(int n) {
        for (int f = 0; f < n; f++) {
            // Walks the list from the end so a box that removes itself while updating does not
            // shift one not yet updated.
            for (int i = Effect.effect2List.size() - 1; i >= 0; i--) {
                ((Effect) Effect.effect2List.elementAt(i)).update();
            }
        }
    }

    private static void press(int key) {
        GameMain.keys[key] = true;
        GameState.getInstance().handleInput();
        // The screen clears a key it acted on; a key left set would be handled again on the next
        // input pass.
        assertFalse(GameMain.keys[key]);
    }

    private static String text(DialogBox box) { return String.join(" ", box.lines); }

    private static InfoEntry message(int i) { return (InfoEntry) GameMain.messageQueue.entries.elementAt(i); }

    @Before
    public void reset() throws Exception {
        Emulator.init();
        GameMain.screenWidth = GameMain.screenHeight = 176;
        GameMain.dialogMode = GameMain.sidePanel.active = false;
        GameMain.messageQueue.enabled = true;
        GameMain.messageQueue.entries.removeAllElements();
        GameMain.messageQueue.lastEntry = null;
        GameMain.consumeInput();
        // Both are set to the game screen so press() and popupButton act on the same instance.
        GameMain.state = GameState.currentScreen = GameState.getInstance();
        GameState.getInstance().menu = null;
        GameState.getInstance().popupButton = null;
        GameState.screens.clear();
        Effect.effect2List.removeAllElements();
        DialogBox.current = null;
        GameContext.activeDialog = null;
        GameContext.dialogOpen = false;
        Popup.popups.removeAllElements();
        Camera.x = Camera.y = 0;
        SoundPlayer.enabled = false;
    }

    @After
    public void restore() {
        GameContext.getPlayer().hoverTarget = null;
        // Popup updates can switch popups off, so the default is put back for later tests.
        Settings.popupsEnabled = true;
        GameMain.state = GameState.getInstance();
    }

    @Test
    public void npcTalkPagesOnKey5AndItsLastPageCloses() throws Exception {
        talk(42, 1, "Hello there traveller//Come back soon");
        DialogBox first = DialogBox.current;
        assertEquals(42, first.source.portrait);
        assertEquals("Hello there traveller", text(first));
        assertSame(first, GameContext.activeDialog);
        assertTrue(GameContext.dialogOpen && Effect.effect2List.contains(first));
        // Type 1 talk has no cancel button.
        assertNull(first.cancelButton);

        frames(10);
        // After 10 updates, key 5 opens the next page as a new box with the same speaker.
        press(5);
        DialogBox second = DialogBox.current;
        assertEquals("Come back soon", text(second));
        assertSame(first.source, second.source);
        frames(10);
        // The old page leaves the effect list through its own updates, not at the key press.
        assertFalse(Effect.effect2List.contains(first));

        // Key 5 on the last page closes the talk and clears both dialog statics; the box leaves
        // the list on its next update.
        press(5);
        assertNull(DialogBox.current);
        assertNull(GameContext.activeDialog);
        assertFalse(GameContext.dialogOpen);
        frames(1);
        assertTrue(Effect.effect2List.isEmpty());
    }

    @Test
    public void pagingWaitsTenUpdatesAndAHeldMessageShowsAfterTheLastPage() throws Exception {
        // With no talk open, a queued message is listed at once.
        DialogBox.queueDialog("Shown at once", null);
        talk(3, 0, "Only page");
        // During the talk each queued message replaces the held one, so only Held survives.
        DialogBox.queueDialog("Replaced", null);
        DialogBox.queueDialog("Held", null);
        assertEquals(1, GameMain.messageQueue.entries.size());
        DialogBox page = DialogBox.current;
        // Nine updates are too few, so key 5 leaves the page in place; after the tenth it goes
        // through.
        frames(9);
        press(5);
        assertSame(page, DialogBox.current);
        frames(1);
        press(5);
        assertNull(DialogBox.current);
        assertEquals(2, GameMain.messageQueue.entries.size());
        assertEquals("Held", message(1).text);
        // The held message is listed only after the last page closes, with a timer of 150.
        assertEquals(150, message(1).timer);
    }

    @Test
    public void rewardSpeakerHoldsItsEntriesUntilClosed() throws Exception {
        // Closed with its close button (1001, key 12) on the first page.
        talk(7, 5, "Take this//And this");
        // Type 5 lists an entry per page with timer 10000000, held until the talk ends.
        assertEquals(10000000, message(0).timer);
        press(12);
        // Closing early cuts the timer to 10.
        assertEquals(10, message(0).timer);
        assertNull(GameContext.activeDialog);
        assertFalse(GameContext.dialogOpen);
        frames(1);
        assertTrue(Effect.effect2List.isEmpty());

        // Paged to the end with OK: every page held an entry, and all are released.
        GameMain.messageQueue.entries.removeAllElements();
        talk(7, 5, "Take this//And this");
        frames(10);
        press(5);
        assertEquals(2, GameMain.messageQueue.entries.size());
        assertEquals(10000000, message(1).timer);
        frames(10);
        press(5);
        // Reaching the end with key 5 releases every held entry to 10.
        assertEquals(10, message(0).timer);
        assertEquals(10, message(1).timer);
    }

    @Test
    public void bubbleShowsEntriesInTurnAndListsOnesWithACallback() {
        InfoPopup bubble = new InfoPopup();
        bubble.show("Hi", 0, null, false);
        bubble.show("Second", 0, null, false);
        assertArrayEquals(new String[] { "Hi" }, bubble.wrappedLines);
        // A short mode 0 text lasts 70 advances: after 69, Hi still shows, and the 70th moves to
        // Second.
        for (int i = 0; i < 69; i++) {
            bubble.advance();
        }
        assertEquals("Hi", bubble.currentInfo.text);
        bubble.advance();
        assertArrayEquals(new String[] { "Second" }, bubble.wrappedLines);
        // pendingInfos holds the shown head too: Hi is gone and Second remains.
        assertEquals(1, bubble.pendingInfos.size());

        GameContext sender = new GameContext();
        bubble.show("Bob: hello", 0, sender, true);
        assertNull(GameState.currentScreen.popupButton); // a view button only in dialogMode
        GameMain.dialogMode = true;
        bubble.show("Bob: again", 0, sender, true);
        InfoEntry listed = GameMain.messageQueue.lastEntry;
        // Both callback shows were listed, and the second keeps sender as its callback and is also
        // queued in the bubble.
        assertEquals(2, GameMain.messageQueue.entries.size());
        assertSame(sender, listed.callback);
        assertTrue(listed.autoHide);
        assertSame(listed, bubble.pendingInfos.lastElement());
        // The view button opens a box showing Strings.viewMessage.
        GameState.currentScreen.popupButton.activate();
        assertEquals(Strings.viewMessage, text((DialogBox) Effect.effect2List.lastElement()));
    }

    @Test
    public void bubbleQueueKeepsElevenAndDurationsFollowTheMode() {
        InfoPopup bubble = new InfoPopup();
        for (int i = 0; i < 12; i++) {
            bubble.show("m" + i, 0, null, false);
        }
        // The queue keeps eleven, so the twelfth show drops the oldest, m0.
        assertEquals(11, bubble.pendingInfos.size());
        assertEquals("m1", ((InfoEntry) bubble.pendingInfos.firstElement()).text);

        bubble.clear();
        String longText = new String(new char[120]).replace('\0', 'x');
        int[] modes = { 3, 3, 0, 0, 1, 2 };
        String[] texts = { longText, "y", longText, "short", longText, longText };
        // Pairs of duration and wrap width: mode 3 lasts 300 with width 100 for long text and 15
        // for y; mode 0 lasts 120 for long text and 70 for short; mode 1 lasts 10000000, mode 2
        // lasts 70, and only mode 3 sets a width.
        int[][] expected = { { 300, 100 }, { 300, 15 }, { 120, 0 }, { 70, 0 }, { 10000000, 0 }, { 70, 0 } };
        for (int i = 0; i < modes.length; i++) {
            bubble.show(texts[i], modes[i], null, false);
            InfoEntry entry = (InfoEntry) bubble.pendingInfos.lastElement();
            assertArrayEquals("mode " + modes[i], expected[i], new int[] { entry.duration, entry.wrapWidth });
        }
        for (int i = 0; i < 400; i++) {
            bubble.advance(); // a mode 3 head never expires
        }
        assertEquals(6, bubble.pendingInfos.size());

        // A callback entry is listed but not queued while the message list is off.
        GameMain.messageQueue.enabled = false;
        // With the message list off, the callback entry still becomes lastEntry but is not queued.
        bubble.show("Bob: hi", 0, new GameContext(), false);
        assertEquals(6, bubble.pendingInfos.size());
        assertEquals("Bob: hi", GameMain.messageQueue.lastEntry.text);
    }

    @Test
    public void aModeOneEntryQueuedBehindAShownOneLeavesItDrawn() {
        InfoPopup bubble = new InfoPopup();
        bubble.show("Hi", 0, null, false);
        // A mode 1 entry queued behind a shown one still leaves the head drawn.
        bubble.show("Held", 1, null, false);
        Image screen = filled(176, 176, 0);
        bubble.render(on(screen), 88, 100, 0);
        assertEquals(0xffffff, pixel(screen, 43, 85)); // inside the head's white panel
    }

    /** A scrolled box is dragged where it stands, and drawing it leaves no scroll shift behind. */
    @Test
    public void scrolledDialogDragsWhereItStandsAndItsDrawingUndoesTheScroll() {
        DialogBox box = new DialogBox();
        box.lines = new String[] { "Line" };
        box.x = 20;
        box.y = 110;
        box.height = 60;
        box.scrollable = true;
        box.maxScroll = 100;
        DialogBox.scrollOffset = 0;
        GameMain.pointerX = 50;
        GameMain.pointerY = 150;
        GameMain.pointerDown = true;
        // Pressing at (50, 150), inside the box from y 110 to 170, then moving to 140 drags up 10
        // and scrolls by 10.
        box.handleInput();
        GameMain.pointerY = 140;
        box.handleInput();
        GameMain.pointerDown = false;
        assertEquals(10, DialogBox.scrollOffset);

        Image screen = filled(176, 176, 0);
        ScaledGraphics g = on(screen);
        box.renderOffset(g, 12);
        // The origin is back at 0 after renderOffset, so later drawing is not shifted.
        assertEquals(0, g.getOriginY());

        Image emptySlot = Icons.emptySlot;
        // A red emptySlot makes the drawn slot show in the pixels; finally restores it and the
        // shared scroll offset.
        Icons.emptySlot = filled(10, 10, 0xff0000);
        box.filledIcons = 1;
        try {
            box.draw(g);
        } finally {
            Icons.emptySlot = emptySlot;
            DialogBox.scrollOffset = 0;
        }
        // The slot centre is at x 71 and 13 above the box bottom at 170: 110 + 60 - 13 = 157.
        assertEquals(0xff0000, pixel(screen, 71, 110 + 60 - 13)); // the slot's centre, under the text
    }

    @Test
    public void popupSitsAboveItsPointHidesAwayFromThePlayerAndItsTimerFiresOnce() {
        MapUtil.tilesWide = 20;
        Popup p = new Popup("North gate", 200, 100);
        assertEquals(1, p.lines.length);
        // For a point at (200, 100) the one-line box lands at x 149 and y 70, 30 above the point.
        assertEquals(149, p.x);
        assertEquals(70, p.y);
        Popup.addPopup(p);
        GameContext.getPlayer().posX = 200;
        final int[] calls = { 0 };
        p.onTimeout = () -> calls[0]++;
        // A timer of 3 gives no call after two updates and one after four.
        p.setTimer(3);
        Popup.updateAll();
        Popup.updateAll();
        assertEquals(0, calls[0]);
        assertFalse(p.offScreen);
        Popup.updateAll();
        Popup.updateAll();
        assertEquals(1, calls[0]);
        // With the player at x 200 the popup is on screen; at 400 it is marked off screen.
        GameContext.getPlayer().posX = 400;
        Popup.updateAll();
        assertTrue(p.offScreen);
    }

    @Test
    public void popupsStayInsideTheMapAndAutoHideFollowsTheHoverTarget() {
        MapUtil.tilesWide = 10;
        for (Popup p : new Popup[] { new Popup("West", 5, 100), new Popup("Eastern road", 235, 100), new Popup("Far", 300, 100) }) {
            // The map is 10 tiles of 24, so 240 wide, and every box keeps more than 30 from both
            // edges, even for points at 5 and at 300 past the map.
            assertTrue(p.x > 30 && p.x + p.boxWidth < 10 * 24 - 30);
        }

        Popup p = new Popup("Hidden sign", 120, 100);
        p.autoHide = true;
        Popup.addPopup(p);
        GameContext target = GameContext.getPlayer().hoverTarget = new GameContext();
        boolean[] visible = new boolean[7];
        // Mode 1 starts hidden and the rest shown, so the result comes from the update: the popup
        // shows only under hover modes 1 and 6.
        for (int mode = 0; mode < 7; mode++) {
            target.mode = mode;
            p.visible = mode != 1;
            Popup.updateAll();
            visible[mode] = p.visible;
        }
        assertArrayEquals(new boolean[] { false, true, false, false, false, false, true }, visible);

        // Without a hover target a hidden popup comes back on the 50th update, popups off until then.
        GameContext.getPlayer().hoverTarget = null;
        p.visible = false;
        // 49 updates leave it hidden with popups off; the 50th brings both back.
        for (int i = 0; i < 49; i++) {
            Popup.updateAll();
        }
        assertFalse(p.visible || Settings.popupsEnabled);
        Popup.updateAll();
        assertTrue(p.visible && Settings.popupsEnabled);
    }

    @Test
    public void buttonSendsItsActionToItsHandlerOrTheCurrentScreenOnATapInside() {
        final List<String> got = new ArrayList<>();
        GameMain.state = new BaseScreen() {
            public void update() {
            }

            public void onAction(int action, Object argument) {
                got.add("screen " + action + " " + argument);
            }
        };
        MenuButton plain = new MenuButton("Plain", 9, "y");
        GameMain.keys[5] = true;
        // A button with its own handler passes action and argument to it and consumes key 5; a
        // plain one goes to GameMain.state's onAction, and action 0 with no argument reaches
        // neither.
        new MenuButton("Own", (action, argument) -> got.add("own " + action + " " + argument), 7, "x").activate();
        assertFalse(GameMain.keys[5]);
        plain.activate();
        new MenuButton("Nothing", 0).activate();
        assertEquals(Arrays.asList("own 7 x", "screen 9 y"), got);

        plain.x = 10;
        plain.y = 20;
        GameMain.pointerX = 40;
        GameMain.pointerY = 30;
        GameMain.pointerPressed = GameMain.pointerDown = true;
        // A press inside selects without firing, a release inside fires and deselects, and a
        // release at x 100, outside, does not fire.
        assertFalse(plain.checkTouch());
        assertTrue(plain.selected);
        GameMain.pointerPressed = false;
        GameMain.pointerReleased = true;
        assertTrue(plain.checkTouch());
        assertFalse(plain.selected);
        GameMain.pointerX = 100;
        assertFalse(plain.checkTouch());
    }
}
