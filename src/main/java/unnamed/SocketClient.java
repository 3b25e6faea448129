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

    public MobCache listener;
    public boolean resetOnConnect = true;
    public boolean connecting;
    public boolean connected;
    private SocketConnection worker;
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

    static SocketConnection getWorker(SocketClient client) {
        return client.worker;
    }

    public final void setListener(MobCache listener) {
        this.listener = listener;
    }

    /** Starts connecting in the background; the listener hears how it ends. */
    public final void connect(String host, int port) {
        if (this.connecting || this.connected) {
            return;
        }
        this.connecting = true;
        GameSession session = new GameSession(this, host, port);
        new Thread(session).start();
        new Thread(new DelayedDisconnect(session)).start();
    }

    /** Runs in the GameSession thread. */
    final void open(String host, int port) {
        try {
            SocketConnection connection = (SocketConnection) Connector.open("socket://" + host + ":" + port);
            this.worker = connection;
            this.out = connection.openDataOutputStream();
            this.in = connection.openDataInputStream();
            if (!this.connecting) {
                // DelayedDisconnect gave up on it meanwhile
                connection.close();
                return;
            }
            this.connecting = false;
            this.connected = true;
            this.listener.onConnectOK(this);
        } catch (Exception e) {
            if (logEnabled) {
                e.printStackTrace();
            }
            if (this.connecting) {
                this.connecting = false;
                this.listener.onConnectionFail(this);
            }
            return;
        }
        read();
    }

    private void read() {
        try {
            while (this.connected) {
                int command = this.in.readUnsignedByte();
                byte[] payload = new byte[this.in.readInt()];
                this.in.readFully(payload);
                this.listener.onMessage(command, payload);
            }
        } catch (Exception e) {
            if (this.connected) {
                this.connected = false;
                closeStreams();
                this.listener.onDisconnect(this.resetOnConnect);
            }
        }
    }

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
            disconnect();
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
            if (this.worker != null) {
                this.worker.close();
            }
            if (this.out != null) {
                this.out.close();
            }
            if (this.in != null) {
                this.in.close();
            }
        } catch (IOException e) {
        }
        this.worker = null;
    }
}
