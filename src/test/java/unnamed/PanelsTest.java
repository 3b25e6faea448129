/*
 * Drives the client's dialog panels the way the server opens them: each test gives MessageHandler
 * a payload built with DataOutputStream, works the resulting screen with key presses and typed
 * characters, then reads what the client sent back over a local socket. connect() points
 * SocketClient at a ServerSocket on a free port and reads the login request. After that, each
 * request() takes the next frame in the order the client wrote it: an unsigned command byte, an
 * int length, then the body. The tests share one connection and the static state of GameMain,
 * GameState and the other singletons, so reset() puts that state back before each test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.*;
import java.net.ServerSocket;
import java.net.Socket;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

import main.GameMain;

/** The input dialog, option list and skill book the server opens, and what they send back. */
public class PanelsTest {
    /**
     * Opened once for the whole class; disconnect() closes it after the last test.
     */
    private static ServerSocket server;
    /**
     * The client's side of the accepted connection. A request that one test leaves unread would be
     * the first thing the next test's request() reads, and its command check would then fail.
     */
    private static DataInputStream sent;

    /**
     * Lets a lambda make DataOutputStream calls, which throw IOException and so could not run
     * inside a plain Consumer.
     */
    interface Payload { void write(DataOutputStream d) throws IOException; }

    /**
     * Writes the body into memory and returns it as the DataInputStream that MessageHandler.handle
     * reads.
     */
    private static DataInputStream payload(Payload p) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        p.write(new DataOutputStream(bytes));
        return new DataInputStream(new ByteArrayInputStream(bytes.toByteArray()));
    }

    /** The next request the client sent, which must be command. */
    private static DataInputStream request(int command) throws IOException {
        // The frame is read in the order the client writes it. If the body never arrives,
        // readFully fails with the 5-second socket timeout instead of hanging.
        assertEquals(command, sent.readUnsignedByte());
        byte[] body = new byte[sent.readInt()];
        sent.readFully(body);
        return new DataInputStream(new ByteArrayInputStream(body));
    }

    @BeforeClass
    public static void connect() throws Exception {
        Emulator.init();
        // A GameMain left by an earlier test class is reused rather than built again.
        if (GameMain.screen == null) {
            new GameMain(); // screens map key codes through the canvas
        }
        // Port 0 lets the system pick a free port, which is passed on to connect() below.
        server = new ServerSocket(0);
        // If the client never connects, accept() fails after 5 seconds instead of blocking the
        // run.
        server.setSoTimeout(5000);
        // Drops any connection the singleton still holds before it is pointed at this server.
        SocketClient.getInstance().disconnect();
        SocketClient.getInstance().setListener(MessageHandler.getInstance());
        SocketClient.getInstance().connect("127.0.0.1", server.getLocalPort());
        Socket socket = server.accept();
        socket.setSoTimeout(5000);
        sent = new DataInputStream(socket.getInputStream());
        // Connecting makes the client send LOGIN first. Reading it here keeps it from reaching the
        // first test's request().
        request(MobManager.LOGIN);
    }

    @AfterClass
    public static void disconnect() throws Exception {
        SocketClient.getInstance().disconnect();
        Settings.loginPending = false;
        server.close();
        GameMain.screenWidth = GameMain.screenHeight = 176; // as before the canvas was made
        GameMain.dialogMode = false;
    }

    @Before
    public void reset() {
        // Puts back every shared value a test can change: the screen size, stacked screens, menu,
        // option list, message queue, held input, partner, platform and sound.
        GameMain.screenWidth = GameMain.screenHeight = 176;
        GameMain.dialogMode = false;
        GameMain.state = GameState.getInstance();
        GameState.screens.clear();
        GameState.getInstance().menu = null;
        ItemOption.options.removeAllElements();
        GameMain.messageQueue.entries.removeAllElements();
        GameMain.messageQueue.lastEntry = null;
        GameMain.consumeInput();
        GameContext.getPlayer().partner = null;
        // Platform 0 keeps every input dialog as a stacked DialogScreen. The last part of the
        // second input test switches this to 3.
        ImageLoader.platform = 0;
        SoundPlayer.enabled = false;
    }

    private static DialogScreen openInput(final String... hints) throws Exception {
        // Payload: the title "Gift code", a byte count, then one UTF hint per field. The new
        // dialog is expected on top of GameState.screens.
        MessageHandler.getInstance().handle(MessageHandler.INPUT_DIALOG, payload(d -> {
            d.writeUTF("Gift code");
            d.writeByte(hints.length);
            for (String hint : hints) {
                d.writeUTF(hint);
            }
        }));
        return (DialogScreen) GameState.screens.peek();
    }

    private static void type(String text) {
        // Each character goes to whichever screen is on top when it is typed, so a screen change
        // partway through the text takes the rest.
        for (int i = 0; i < text.length(); i++) {
            GameMain.topScreen().onKey(text.charAt(i));
        }
    }

    /** The key held, then the input handling of the top screen (the game screen when none is stacked). */
    private static void press(int key) {
        GameMain.keys[key] = true;
        GameMain.topScreen().handleInput();
    }

    @Test
    public void inputDialogTakesTextPerFieldAndSubmitsIt() throws Exception {
        DialogScreen dialog = openInput("Code", "Name");
        assertEquals(1, GameState.screens.size());
        // Each hint becomes the value of its field's button, so field 1 shows "Name" before
        // anything is typed.
        assertEquals("Name", dialog.buttons[1].value);
        type("abc");
        // Key -8 deletes the last character of the focused field, turning "abc" into "ab".
        dialog.onKey(-8);
        // Key 8 moves the focus to the next field, so "Hero" goes into field 1.
        press(8);
        type("Hero");
        assertEquals("ab", dialog.buttons[0].getText());
        assertEquals("Hero", dialog.buttons[1].getText());

        // Confirming sends a count byte, then the texts in field order, and pops the dialog.
        press(13);
        DataInputStream body = request(MobManager.SUBMIT);
        assertEquals(2, body.readByte());
        assertEquals("ab", body.readUTF());
        assertEquals("Hero", body.readUTF());
        assertTrue(GameState.screens.isEmpty());
    }

    @Test
    public void inputDialogNeedsEveryFieldAndCloseDropsIt() throws Exception {
        DialogScreen dialog = openInput("Old", "New");
        press(2); // wraps to the last field
        type("pw");
        // Field 0 is still empty, so the confirm is refused: the dialog stays on top and the
        // message queue shows emptyInputMessage.
        press(13);
        assertSame(dialog, GameState.screens.peek());
        assertEquals(Strings.emptyInputMessage, GameMain.messageQueue.lastEntry.text);

        press(8); // wraps to the first
        type("me");
        press(13);
        DataInputStream body = request(MobManager.SUBMIT); // the refused confirm sent nothing
        // Skips the count byte.
        body.readByte();
        assertEquals("me", body.readUTF());
        assertEquals("pw", body.readUTF());

        dialog = openInput("Code");
        // Key 12 closes the dialog without sending anything. Reopening it then builds a new dialog
        // rather than reusing the closed one.
        press(12);
        assertTrue(GameState.screens.isEmpty());
        assertNotSame(dialog, openInput("Code"));

        GameState.screens.clear();
        ImageLoader.platform = 3; // a single field is typed into the UiManager panel
        openInput("Code");
        // The first confirm opens the panel for the single field, which is why the stack is not
        // empty. The second confirm, after typing, sends the text and empties the stack.
        press(13);
        assertFalse(GameState.screens.isEmpty());
        type("abc");
        press(13);
        assertTrue(GameState.screens.isEmpty());
        body = request(MobManager.SUBMIT);
        body.readByte();
        assertEquals("abc", body.readUTF());
    }

    @Test
    public void optionListSendsTheChosenOptionAndCloses() throws Exception {
        MessageHandler.getInstance().handle(MessageHandler.OPTION_LIST, payload(d -> {
            d.writeUTF("Shop");
            d.writeInt(2);
            // Each option is an id, a name, two ints, a part-count byte and that many shorts.
            // "Cape" carries the one part 301; "Hat" has none.
            d.writeInt(11); d.writeUTF("Cape"); d.writeInt(100); d.writeInt(0); d.writeByte(1); d.writeShort(301);
            d.writeInt(12); d.writeUTF("Hat"); d.writeInt(0); d.writeInt(5); d.writeByte(0);
        }));
        ItemListScreen list = (ItemListScreen) GameState.getInstance().menu;
        assertTrue(list.isOpen);
        assertEquals(2, list.itemCount);
        assertArrayEquals(new short[] { 301 }, ((ItemOption) ItemOption.options.elementAt(0)).partIds);

        // Key 8 moves to the second option ("Hat", id 12) and key 5 selects it. REQUEST then
        // carries 2, the id and the list title, and the list stays as the menu.
        press(8);
        press(5);
        DataInputStream body = request(MobManager.REQUEST);
        assertEquals(2, body.readByte());
        assertEquals(12, body.readByte());
        assertEquals("Shop", body.readUTF());
        assertSame(list, GameState.getInstance().menu);

        GameContext.getPlayer().partner = new GameContext();
        // With a partner set, action 1 sends type 4 for the same option with an empty text in
        // place of the title.
        list.onAction(1, null);
        body = request(MobManager.REQUEST);
        assertEquals(4, body.readByte());
        assertEquals(12, body.readByte());
        assertEquals("", body.readUTF());

        // Key 13 closes the list and clears the menu.
        press(13);
        assertFalse(list.isOpen);
        assertNull(GameState.getInstance().menu);

        // an empty list: selecting sends nothing and leaves it open
        MessageHandler.getInstance().handle(MessageHandler.OPTION_LIST, payload(d -> {
            d.writeUTF("Empty");
            d.writeInt(0);
        }));
        list = (ItemListScreen) GameState.getInstance().menu;
        press(5);
        assertTrue(list.isOpen);
        // Nothing is waiting on the socket after selecting from the empty list.
        assertEquals(0, sent.available());
    }

    private static SkillBook book(int points, int lockLevel, final Object... skills) throws Exception {
        // Payload: skill id 5, title, description, two mode bytes, a skill count, then name and
        // level pairs, then the points and lock level bytes. The skills array must alternate
        // String and Integer, or the casts throw.
        MessageHandler.getInstance().handle(MessageHandler.SKILL_BOOK, payload(d -> {
            d.writeInt(5); d.writeUTF("Kame"); d.writeUTF("Old book"); d.writeByte(1); d.writeByte(1);
            d.writeInt(skills.length / 2);
            for (int i = 0; i < skills.length; i += 2) {
                d.writeUTF((String) skills[i]);
                d.writeInt((Integer) skills[i + 1]);
            }
            d.writeByte(points); d.writeByte(lockLevel);
        }));
        return (SkillBook) GameState.getInstance().menu;
    }

    @Test
    public void skillBookListsSkillsByLevelAndKey5ClosesIt() throws Exception {
        // Levels are 0 to 3. With 2 points and lock level 1, only Kick (level 0) and Punch (level
        // 1) are listed, each under its own header line. The nameless level 2 skill and Storm are
        // left out.
        SkillBook book = book(2, 1, "Kick", 0, "Punch", 1, "", 2, "Storm", 3);
        assertEquals("Kame", book.title);
        assertArrayEquals(new String[] { "", "|6|Old book", "--", "|6|2|--" + Strings.generalHeader + "--", "|1|1|Kick",
                "|6|2|--" + Strings.levelHeader + " Lv.1--", "|1|1|Punch" }, book.layout.lines);
        // The seven lines fit without scrolling.
        assertEquals(0, book.layout.maxScroll);
        press(5);
        assertNull(GameState.getInstance().menu);
    }

    /** The colour of each listed skill line, "|colour|1|name". */
    private static String colours(SkillBook book) {
        StringBuilder s = new StringBuilder();
        for (String line : book.layout.lines) {
            // Only skill lines have the shape "|digit|1|...". "|1|1|Kick" adds '1', while headers
            // such as "|6|2|--...--" do not match.
            if (line.matches("\\|\\d\\|1\\|.*")) {
                s.append(line.charAt(1));
            }
        }
        return s.toString();
    }

    @Test
    public void skillLevelsAndColoursFollowPointsAndLockLevel() throws Exception {
        // Kick, Punch and Storm sit at levels 0, 1 and 2. Each string holds one colour digit per
        // listed skill, in listing order.
        assertEquals("222", colours(book(0, 1, "Kick", 0, "Punch", 1, "Storm", 2)));
        assertEquals("112", colours(book(1, 1, "Kick", 0, "Punch", 1, "Storm", 2)));
        assertEquals("122", colours(book(3, 0, "Kick", 0, "Punch", 1, "Storm", 2)));
        assertEquals("1", colours(book(3, 1, "Kick", 0, "Storm", 2))); // no level 1: level 2 is not listed
        assertEquals("", colours(book(3, 1, "Punch", 1))); // listing starts at level 0

        Object[] many = new Object[24];
        for (int i = 0; i < 24; i += 2) {
            many[i] = "Skill " + i;
            many[i + 1] = 0;
        }
        SkillBook full = book(1, 1, many);
        // 12 level-0 skills plus the 4 lines above them (blank, description, "--", general header)
        // make 16 lines.
        assertEquals(16, full.layout.lines.length);
        // The expected scroll range treats each line as 12 pixels high: 192 minus the visible
        // height.
        assertEquals(16 * 12 - GameConfig.visibleHeight, full.layout.maxScroll);
    }

    /** Whether rendering the book puts anything on a black canvas. */
    private static boolean sparks(SkillBook book) {
        // Fills a 40 by 40 image with black, renders the book through ScaledGraphics and reports
        // whether any pixel has a non-zero RGB once alpha is masked off.
        Image canvas = Image.createImage(40, 40);
        Graphics g = canvas.getGraphics();
        g.setColor(0);
        g.fillRect(0, 0, 40, 40);
        ScaledGraphics scaled = new ScaledGraphics();
        scaled.setGraphics(g);
        book.render(scaled, 0, 0);
        int[] rgb = new int[40 * 40];
        canvas.getRGB(rgb, 0, 40, 0, 0, 40, 40);
        for (int pixel : rgb) {
            if ((pixel & 0xffffff) != 0) {
                return true;
            }
        }
        return false;
    }

    @Test
    public void skillBookSparksOnlyWhileItsModesMatch() {
        FrameImage art = GameConfig.effectSprite;
        // A white 4-frame strip in place of the art, which does not load in tests.
        GameConfig.effectSprite = new FrameImage(Image.createImage(16, 64), 16, 16);
        try {
            GameMain.frameCount = 0;
            SkillBook book = new SkillBook();
            // Modes 1 and 2 differ, so nothing is drawn.
            book.setModes((byte) 1, (byte) 2);
            assertFalse(sparks(book));
            // With equal modes the effect strip is drawn.
            book.setModes((byte) 2, (byte) 2);
            assertTrue(sparks(book));
        } finally {
            // Put back so later tests get the original sprite.
            GameConfig.effectSprite = art;
        }
    }
}
