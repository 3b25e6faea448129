/*
 * Sleeps 20 seconds, or less if interrupted, then checks the session's socket. If it is still
 * flagged as connecting, closes its connection, clears both socket flags, turns logging on and
 * reports the disconnect to the socket's listener.
 */
package unnamed;

final class DelayedDisconnect implements Runnable {
    private GameSession session;

    DelayedDisconnect(GameSession session) {
        this.session = session;
    }

    public final void run() {
        try {
            Thread.sleep(20000L);
        } catch (InterruptedException e) {
        }

        if (this.session.socket.connecting) {
            try {
                SocketClient.getConnection(this.session.socket).close();
            } catch (Exception e) {
            }

            SocketClient.logEnabled = true;
            this.session.socket.connecting = false;
            this.session.socket.connected = false;
            this.session.socket.listener.onDisconnect(this.session.socket.resetOnConnect);
        }

    }
}
