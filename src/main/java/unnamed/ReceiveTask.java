package unnamed;

final class ReceiveTask implements Runnable {
   ReceiveTask(ConnectTask task) {
   }

   /**
    * Polls every 100 ms. Each read of up to 2048 bytes is handled as one message, so split or
    * merged messages are not re-framed. Any error ends the loop and triggers a reconnect; a loop
    * ended by a disconnect or by a reconnect already under way starts none.
    */
   public final void run() {
      byte[] buffer = new byte[2048];

      while (ServerConnection.connected) {
         try {
            if (ServerConnection.getInput().available() > 0) {
               int count;
               if ((count = ServerConnection.getInput().read(buffer)) > 0) {
                  ServerConnection.handleMessage(new String(buffer, 0, count));
               }
            } else {
               Thread.sleep(100L);
            }
         } catch (Exception e) {
            ServerConnection.connected = false;
            ServerConnection.restartConnection();
            break;
         }
      }
   }
}
