package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

/**
 * A connection to the game server. A frame is a command byte, an int length and that many
 * payload bytes (written with DataOutputStream). connect runs in a GameSession thread that
 * DelayedDisconnect ends after 20 s; each frame read is handed to the listener.
 */
public final class SocketClient {
    private static SocketClient instance;
    private static SocketClient secondary;
    public static boolean logEnabled = false;

    public MessageHandler listener;
    public boolean resetOnConnect = true;
    public volatile boolean connecting;
    public volatile boolean connected;
    private SocketConnection connection;
    // The DelayedDisconnect of the connect under way; interrupted once the connect has settled
    private Thread guard;
    // The GameSession of the connect under way
    private GameSession session;
    private DataOutputStream out;
    private DataInputStream in;

    public static SocketClient getInstance() {
        if (instance == null) {
            instance = new SocketClient();
        }
        return instance;
    }

    public static SocketClient getSecondaryInstance() {
        if (secondary == null) {
            secondary = new SocketClient();
        }
        return secondary;
    }

    static SocketConnection getConnection(SocketClient client) {
        return client.connection;
    }

    public final void setListener(MessageHandler listener) {
        this.listener = listener;
    }

    /** Starts connecting in the background; the listener hears how it ends. */
    public final void connect(String host, int port) {
        // A call while a connect is under way or a connection is up is ignored.
        if (this.connecting || this.connected) {
            return;
        }
        // The guard of an earlier connect ends first, so it cannot close this one
        if (this.guard != null) {
            this.guard.interrupt();
            try {
                // Waiting for the old guard to finish means it cannot act on the fields set below.
                this.guard.join();
            } catch (InterruptedException e) {
            }
        }
        this.connecting = true;
        // The session field marks which connect is current; open compares against it.
        GameSession session = this.session = new GameSession(this, host, port);
        this.guard = new Thread(new DelayedDisconnect(session));
        new Thread(session).start();
        this.guard.start();
    }

    /** Runs in the GameSession thread. */
    final void open(GameSession session, String host, int port) {
        try {
            SocketConnection connection = (SocketConnection) Connector.open("socket://" + host + ":" + port);
            // Connector.open can block a long time; the connect may have been given up or replaced
            // meanwhile.
            if (!this.connecting || this.session != session) {
                // DelayedDisconnect gave up on it meanwhile
                connection.close();
                return;
            }
            this.connection = connection;
            this.out = connection.openDataOutputStream();
            this.in = connection.openDataInputStream();
            // The flags change before the guard is interrupted and the listener is told.
            this.connecting = false;
            this.connected = true;
            this.guard.interrupt();
            this.listener.onConnectOK(this);
        } catch (Exception e) {
            if (logEnabled) {
                e.printStackTrace();
            }
            // Failure is reported only if connecting is still set, so an attempt the guard already
            // gave up on is not reported again.
            if (this.connecting) {
                this.connecting = false;
                this.guard.interrupt();
                this.listener.onConnectionFail(this);
            }
            return;
        }
        // The session thread stays in the read loop for as long as this connection lives.
        read(this.in);
    }

    /** Reads frames from in until it fails; only the connection still current is then closed. */
    private void read(DataInputStream in) {
        try {
            // The loop ends once connected is cleared or a newer connection replaces in.
            while (this.connected && this.in == in) {
                // Frame: an unsigned command 0 to 255, then an int length; a negative length
                // throws and ends the loop like a read error.
                int command = in.readUnsignedByte();
                byte[] payload = new byte[in.readInt()];
                in.readFully(payload);
                this.listener.onMessage(command, payload);
            }
        } catch (Exception e) {
            // A reader left over from an earlier connection closes nothing and tells nobody.
            if (this.connected && this.in == in) {
                this.connected = false;
                closeStreams();
                this.listener.onDisconnect(this.resetOnConnect);
            }
        }
    }

    /**
     * Synchronized so frames from different threads do not interleave; the flush sends each frame
     * at once.
     */
    public final synchronized void send(int command, byte[] payload) {
        if (!this.connected) {
            return;
        }
        try {
            this.out.writeByte(command);
            this.out.writeInt(payload.length);
            this.out.write(payload);
            this.out.flush();
        } catch (IOException e) {
            // Unlike a plain disconnect, a write failure also tells the listener.
            disconnect();
            this.listener.onDisconnect(this.resetOnConnect);
        }
    }

    /** Closes the connection; the listener is not told. */
    public final void disconnect() {
        this.connected = false;
        this.connecting = false;
        closeStreams();
    }

    private void closeStreams() {
        try {
            if (this.connection != null) {
                this.connection.close();
            }
            if (this.out != null) {
                this.out.close();
            }
            if (this.in != null) {
                this.in.close();
            }
        } catch (IOException e) {
        }
        // out and in stay set after closing; the read loop matches in by identity.
        this.connection = null;
    }
}
