/*
 * Checks the link to the control tool over a loopback socket on port 2002, and feeds
 * ServerConnection.handleMessage texts directly. The link opens with a login line built from
 * serverId and account, the tool answers with client ids, and commands go back as number, colon
 * and text.
 */
package unnamed;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketTimeoutException;
import java.util.Arrays;

import org.junit.After;
import org.junit.Test;

/**
 * The link to the control tool (127.0.0.1:2002): ConnectTask, ReceiveTask and the messages
 * ServerConnection reads.
 */
public class ControlLinkTest {

    private ServerSocket server;
    private Socket client;

    @Test
    public void linkThroughLoopbackSocket() throws Exception {
        server = new ServerSocket();
        server.setReuseAddress(true);
        // Reuse lets the fixed port bind again right after an earlier run closed it.
        server.bind(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 2002));
        server.setSoTimeout(5000);
        GameSession.serverId = 1;
        GameSession.account = "tester";
        BossTracker.clientIds = new long[0];

        ServerConnection.connect();
        client = server.accept();
        client.setSoTimeout(3000);
        // With serverId 1 and account tester the first line is 0:sv1-tester.
        assertEquals("0:sv1-tester", read(client.getInputStream(), "0:sv1-tester".length()));

        client.getOutputStream().write("1:101|102".getBytes("UTF-8"));
        client.getOutputStream().flush();
        long end = System.currentTimeMillis() + 3000;
        // The reply is handled apart from this thread, so the test polls for up to three seconds.
        while (!Arrays.equals(new long[] { 101, 102 }, BossTracker.clientIds) && System.currentTimeMillis() < end) {
            Thread.sleep(50);
        }
        assertArrayEquals(new long[] { 101, 102 }, BossTracker.clientIds);

        ServerConnection.sendCommand(1, "x");
        assertEquals("1:x", read(client.getInputStream(), 3));

        // a link taken down on purpose (as disconnect does, without its exit) stays down
        ServerConnection.connected = false;
        // Accept timing out within a second is the pass; any new connection fails it.
        server.setSoTimeout(1000);
        try {
            server.accept().close();
            fail("reconnected");
        } catch (SocketTimeoutException expected) {
        }
    }

    /**
     * disconnect() is not called: it exits through GameMidlet.instance, which is null here.
     */
    @After
    public void closeLink() throws IOException {
        if (server != null) {
            server.close();
        }
        ServerConnection.connected = false;
        if (client != null) {
            client.close();
        }
    }

    @Test
    public void handleMessageParsesClientIds() {
        ServerConnection.handleMessage("1:7|x");
        // An id that is not a number becomes -1, and an empty list gives an empty array.
        assertArrayEquals(new long[] { 7, -1 }, BossTracker.clientIds);
        ServerConnection.handleMessage("1:");
        assertArrayEquals(new long[0], BossTracker.clientIds);
    }

    @Test
    public void handleMessageIgnoresOtherText() {
        long[] ids = { 5 };
        BossTracker.clientIds = ids;
        ServerConnection.handleMessage("1|2");
        ServerConnection.handleMessage("128:");
        ServerConnection.handleMessage("a:1");
        assertArrayEquals(new long[] { 5 }, BossTracker.clientIds);
        // assertEquals on arrays compares references, so this shows the array was not even
        // replaced by an equal one.
        assertEquals(ids, BossTracker.clientIds);
    }

    private static String read(InputStream in, int length) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[256];
        // A read may return only part of the text, so bytes are gathered until the length is
        // reached or the stream ends.
        while (out.size() < length) {
            int count = in.read(buffer);
            if (count < 0) {
                break;
            }
            out.write(buffer, 0, count);
        }
        return out.toString("UTF-8");
    }
}
