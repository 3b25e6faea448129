/*
 * Keeps trying until ServerConnection is connected. It opens a socket to local port 2002, stores
 * the socket and its streams in ServerConnection, sends a handshake packet with index 0 and starts
 * a ReceiveTask thread. An IOException waits one second and tries again.
 */
package unnamed;

import java.io.IOException;

import javax.microedition.io.Connector;
import javax.microedition.io.SocketConnection;

final class ConnectTask implements Runnable {
   public final void run() {
      while (!ServerConnection.connected) {
         try {
            ServerConnection.setSocket((SocketConnection) Connector.open("socket://127.0.0.1:2002"));
            ServerConnection.setOutput(ServerConnection.getSocket().openDataOutputStream());
            ServerConnection.setInput(ServerConnection.getSocket().openDataInputStream());
            // This must be set before the handshake, since sendPacket drops packets while
            // connected is false.
            ServerConnection.connected = true;
            ValuePair handshake = new ValuePair();
            handshake.index = 0;
            // For example, serverId 3 and account "abc" are sent as "0:sv3-abc".
            handshake.value = new StringBuffer("sv").append(GameSession.serverId).append("-").append(GameSession.account)
                  .toString();
            ServerConnection.sendPacket(handshake);
            (new Thread(new ReceiveTask(this))).start();
         } catch (IOException e) {
            try {
               Thread.sleep(1000L);
            } catch (InterruptedException interrupted) {
            }
         }
      }

   }
}
