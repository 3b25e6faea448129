package unnamed;

/**
 * The thread that opens a SocketClient's connection and then reads from it.
 */
final class GameSession implements Runnable {
    SocketClient socket;
    private String host;
    private int port;

    GameSession(SocketClient socket, String host, int port) {
        this.socket = socket;
        this.host = host;
        this.port = port;
    }

    public final void run() {
        this.socket.open(this, this.host, this.port);
    }
}
