/*
 * Holds one shared socket and its streams as static state, and sends and parses text packets over
 * it. connect starts a ConnectTask, which fills the fields through the setters and then sets
 * connected. sendPacket writes "index:value" as UTF-8 and, on failure, closes everything and
 * reconnects. handleMessage routes incoming text, and disconnect closes the link and exits the
 * midlet.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;

import javax.microedition.io.SocketConnection;

import main.GameMidlet;

public final class ServerConnection {
   private static SocketConnection socket;
   private static DataOutputStream output;
   private static DataInputStream input;
   /**
    * Every send checks this flag. Only ConnectTask sets it true, after the streams are stored.
    */
   public static boolean connected = false;
   private static boolean waitingForServer = true;

   public static void sendUserMessage(int code, String message) {
      if (connected && output != null) {
         ValuePair packet = new ValuePair();
         packet.index = 2007;
         // For example, userId 5 and message "hi" are written as "2007:5,hi".
         packet.value = new StringBuffer().append(GameSession.userId).append(",").append(message).toString();
         sendPacket(packet);
      }
   }

   public static void sendCommand(int code, String command) {
      if (connected && output != null) {
         ValuePair packet = new ValuePair();
         packet.index = 1;
         packet.value = command;
         sendPacket(packet);
      }
   }

   /**
    * Clears both flags before closing so that further sends do nothing. An IOException from one
    * close skips the closes after it, and the midlet exits either way.
    */
   public static void disconnect() {
      ToolState.running = false;
      connected = false;

      try {
         if (socket != null) {
            socket.close();
         }

         if (output != null) {
            output.close();
         }

         if (input != null) {
            input.close();
         }
      } catch (IOException e) {
      }

      GameMidlet.instance.exit();
   }

   public static void connect() {
      (new Thread(new ConnectTask())).start();
   }

   /**
    * Uses the same closing steps as disconnect, but starts a new ConnectTask instead of exiting.
    */
   private static void closeAndReconnect() {
      connected = false;

      try {
         if (socket != null) {
            socket.close();
         }

         if (output != null) {
            output.close();
         }

         if (input != null) {
            input.close();
         }
      } catch (IOException e) {
      }

      connect();
   }

   public static void sendPacket(ValuePair packet) {
      if (connected && output != null) {
         try {
            // There is no terminator or length prefix: index 1 with value "go" is written as the
            // bytes of "1:go".
            String text = new StringBuffer().append(packet.index).append(":").append(packet.value).toString();
            byte[] bytes = text.getBytes("UTF-8");
            output.write(bytes);
            output.flush();
         } catch (IOException e) {
            connected = false;
            closeAndReconnect();
         }

      }
   }

   /**
    * Null or empty text gives an empty array, and a part that fails to parse becomes -1. For
    * example, parts "4", "x" and "9" give {4, -1, 9}.
    */
   private static long[] parseLongArray(String text) {
      if (text != null && text.length() != 0) {
         String[] parts = GameSession.splitString(text, '|');
         long[] result = new long[parts.length];

         for (int i = 0; i < parts.length; i++) {
            try {
               result[i] = Long.parseLong(parts[i]);
            } catch (NumberFormatException e) {
               result[i] = -1L;
            }
         }

         return result;
      } else {
         return new long[0];
      }
   }

   static SocketConnection setSocket(SocketConnection newSocket) {
      socket = newSocket;
      return newSocket;
   }

   static DataOutputStream setOutput(DataOutputStream newOutput) {
      output = newOutput;
      return newOutput;
   }

   static SocketConnection getSocket() {
      return socket;
   }

   static DataInputStream setInput(DataInputStream newInput) {
      input = newInput;
      return newInput;
   }

   static DataInputStream getInput() {
      return input;
   }

   /**
    * Text without a colon is dropped. The first part is the numeric code, and code 1 replaces
    * BossTracker.clientIds from the second part. A bad code or a missing part is caught and
    * printed.
    */
   static void handleMessage(String message) {
      if (message.indexOf(':') != -1) {
         String[] parts = GameSession.splitString(message, ':');

         try {
            switch (Integer.parseInt(parts[0])) {
               case 1:
                  BossTracker.clientIds = parseLongArray(parts[1]);
                  return;
               case 128:
                  // Code 128 clears the flag and falls through to return, and other codes are
                  // ignored.
                  if (waitingForServer) {
                     waitingForServer = false;
                  }
               default:
                  return;
            }
         } catch (Exception e) {
            e.printStackTrace();
            return;
         }
      }

   }

   static void restartConnection() {
      closeAndReconnect();
   }
}
