package unnamed;

import static org.junit.Assert.assertEquals;

import java.io.DataInputStream;
import java.net.ServerSocket;
import java.net.Socket;

/**
 * Connects the client's SocketClient to a ServerSocket the test opened as its game server.
 */
final class ClientLink {
    /** The accepted socket, past the login frame the connection sends first. */
    static Socket accept(ServerSocket server) throws Exception {
        SocketClient client = SocketClient.getInstance();
        // A link left open by an earlier test is dropped first; the pause gives its close time to
        // finish.
        if (client.connected) {
            client.disconnect();
            Thread.sleep(100);
        }
        client.setListener(MessageHandler.getInstance());
        client.connect("127.0.0.1", server.getLocalPort());
        Socket socket = server.accept();
        // With a read timeout, a frame that never comes fails the test instead of hanging it.
        socket.setSoTimeout(3000);
        DataInputStream in = new DataInputStream(socket.getInputStream());
        // The login frame is a command byte and a length-prefixed payload, which is skipped.
        assertEquals(MobManager.LOGIN, in.readUnsignedByte());
        in.readFully(new byte[in.readInt()]);
        return socket;
    }
}
