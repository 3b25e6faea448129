/*
 * Checks how GameSession.loadAccountData turns the accountData system property, a list of
 * key=value pairs split by semicolons, into session and automation settings. It also checks that a
 * non-numeric server value ends the process. That case runs this class's main in a child JVM on
 * the same class path, so ending the process does not end the test run.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;

import org.junit.Test;

/**
 * Start: accountData as GameMidlet.initGame reads it through GameSession.loadAccountData.
 */
public class StartTest {

    @Test
    public void accountDataSetsTheSession() throws Exception {
        Emulator.init();
        System.setProperty("accountData", "acc=tester;pass=secret;server=3;id=4;buocnhay=2;autoitem=521,x;ipgame=127.0.0.2;a=b=c");
        GameSession.loadAccountData();
        assertEquals("tester", GameSession.account);
        assertEquals("secret", GameSession.password);
        assertEquals(3, GameSession.serverId);
        assertEquals(4, BossTracker.targetZone);
        assertTrue(AutoNav.searchFromStart);
        assertEquals(2, BossTracker.zoneStep);
        // The entry "x" in autoitem=521,x comes out as -1.
        assertArrayEquals(new int[] { 521, -1 }, BossTracker.autoItemIds);
        assertEquals("127.0.0.2", Settings.ipGame);
        assertTrue(GameSession.active);

        // A second load with only id=5 turns searchFromStart back off.
        System.setProperty("accountData", "id=5");
        GameSession.loadAccountData();
        assertFalse(AutoNav.searchFromStart);
    }

    /** A non-numeric server prints the trace and ends the process. */
    @Test
    public void nonNumericServerEndsTheProcess() throws Exception {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator + "java";
        // Error output is merged into standard output, so the stack trace is in the same stream
        // read below.
        Process process = new ProcessBuilder(java, "-DaccountData=acc=a;server=x", "-cp", System.getProperty("java.class.path"),
                StartTest.class.getName()).redirectErrorStream(true).start();
        InputStream in = process.getInputStream();
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        // Reads until end of stream, which comes when the child exits.
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        // The child exits with status 0 even though the server value fails to parse. The trace
        // names NumberFormatException, and "still running" never prints because main does not get
        // past the load.
        assertEquals(0, process.waitFor());
        String printed = out.toString("UTF-8");
        assertTrue(printed, printed.contains("NumberFormatException"));
        assertFalse(printed, printed.contains("still running"));
    }

    /**
     * Entry point of the child JVM; the println runs only if loadAccountData returns.
     */
    public static void main(String[] args) {
        GameSession.loadAccountData();
        System.out.println("still running");
    }
}
