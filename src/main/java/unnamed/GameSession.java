package unnamed;

import java.util.Vector;

import main.GameMain;

/**
 * Session settings read from the "accountData" system property, plus watchdogs that act only while
 * GameMain is in its login or game state. An instance is the thread that opens a SocketClient's
 * connection and then reads from it.
 */
public final class GameSession implements Runnable {
   public static String account;
   public static String password;
   public static String userId;
   public static String windowTitle;
   public static String proxy = "123:123:123:123";
   private static boolean stallStarted;
   private static long stallTimestamp = 0;
   private static boolean stallConfirmed = false;
   public static boolean active = false;
   public static boolean enabled = true;
   public static boolean exitOnStall = false;
   public static int serverId = 0;
   private static int stallTimeoutMs = 5000;
   private static long lastIdleTick;
   private static int idleCountdown = 30;
   private static long lastExitTick;
   private static int exitCountdown = 60;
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

   /**
    * Parses "accountData" as key=value entries split on ';', e.g. "acc=a;server=3" sets account
    * "a" and serverId 3. Unknown keys are ignored. Any exception, such as a non-numeric server,
    * prints the trace and ends the process.
    */
   public static void loadAccountData() {
      try {
         if (Settings.disabled) {
            return;
         }

         String accountData;
         if ((accountData = System.getProperty("accountData")) != null && accountData.length() > 0) {
            String[] entries = splitString(accountData, ';');

            for (int i = 0; i < entries.length; i++) {
               String[] pair;
               // An entry with no '=' or more than one (e.g. "a=b=c") is skipped, so a value can
               // never contain '='.
               if ((pair = splitString(entries[i], '=')).length == 2) {
                  String key = pair[0];
                  String value = pair[1];
                  if (key.equals("acc")) {
                     account = value;
                  } else if (key.equals("pass")) {
                     password = value;
                  } else if (key.equals("id")) {
                     userId = value;
                     // Both "id" and "id2" set targetZone, so whichever comes later wins. An even
                     // zone sets searchFromStart.
                     BossTracker.targetZone = Integer.parseInt(value);
                     AutoNav.searchFromStart = BossTracker.targetZone % 2 == 0;
                  } else if (key.equals("server")) {
                     serverId = Integer.parseInt(value);
                  } else if (key.equals("id2")) {
                     BossTracker.targetZone = Integer.parseInt(value);
                     AutoNav.searchFromStart = BossTracker.targetZone % 2 == 0;
                  } else if (key.equals("buocnhay")) {
                     BossTracker.zoneStep = Integer.parseInt(value);
                  } else if (key.equals("proxy")) {
                     // The value "home" keeps the current proxy.
                     if (!value.equals("home")) {
                        proxy = value;
                     }
                  } else if (key.equals("autoitem")) {
                     // The literal "null" leaves autoItemIds unchanged.
                     if (!value.equals("null")) {
                        BossTracker.autoItemIds = parseIntArray(splitString(value, ','));
                     }
                  } else if (key.equals("ipgame")) {
                     Settings.ipGame = value;
                     Settings.ipGameAlt = value;
                  } else if (key.equals("typeclient")) {
                     MessageHandler.typeClient = value;
                  } else if (key.equals("mamay1")) {
                     MessageHandler.mamay1 = value;
                  } else if (key.equals("mamay2")) {
                     MessageHandler.mamay2 = value;
                  } else if (key.equals("window")) {
                     windowTitle = value;
                  } else if (key.equals("hpks")) {
                     BossTracker.maxTime = Long.parseLong(value);
                  } else if (key.equals("isnhat")) {
                     BossTracker.counter = Integer.parseInt(value);
                  }
               }
            }
         }

         // Overwrites the stored login credentials with fixed values
         Prefs.put("acc", "sample.example");
         Prefs.put("pass", "sample.example");

         // Also reached when the property is absent. Only an early return on Settings.disabled
         // leaves active false.
         BossTracker.pendingRedraw = true;
         active = true;
      } catch (Exception e) {
         e.printStackTrace();
         System.exit(0);
      }

   }

   /**
    * A non-numeric entry becomes -1 instead of failing, so the lengths match: {"5","x"} gives
    * {5,-1}.
    */
   private static int[] parseIntArray(String[] values) {
      int[] result = new int[values.length];

      for (int i = 0; i < values.length; i++) {
         try {
            result[i] = Integer.parseInt(values[i]);
         } catch (NumberFormatException e) {
            result[i] = -1;
         }
      }

      return result;
   }

   /**
    * Keeps empty pieces and always returns at least one element: "a;;b" gives {"a","","b"}, "a;"
    * gives {"a",""}, "" gives {""}.
    */
   public static String[] splitString(String text, char separator) {
      Vector parts = new Vector();
      int start = 0;

      int index;
      while ((index = text.indexOf(separator, start)) >= 0) {
         parts.addElement(text.substring(start, index));
         start = index + 1;
      }

      parts.addElement(text.substring(start));
      String[] result = new String[parts.size()];
      parts.copyInto(result);
      return result;
   }

   /**
    * Does nothing unless Settings.active. With exitOnStall it ends the process. Otherwise it
    * restarts the stall timer.
    */
   public static void onActivity() {
      if (!Settings.active) {
         return;
      }

      if (exitOnStall) {
         System.exit(0);
      }

      active = false;
      stallTimestamp = System.currentTimeMillis();
   }

   public static boolean isOnlineState() {
      if (GameMain.state == GameMain.stateLogin || GameMain.state == GameMain.stateGame) {
         return true;
      }

      return false;
   }

   /**
    * Meant for repeated calls. The first call in login or game state arms the timer. The first
    * call after stallTimeoutMs marks the stall confirmed. Because the timestamp is not reset
    * there, the next call runs the recovery. Leaving those states disarms it.
    */
   public static void monitorStall() {
      if (!active && Settings.active && !isSessionActive() && !exitOnStall) {
         if (GameMain.state == GameMain.stateLogin || GameMain.state == GameMain.stateGame) {
            BossTracker.autoEnabled = true;
            if (!stallStarted) {
               stallStarted = true;
               stallTimestamp = System.currentTimeMillis();
            } else {
               if (!stallConfirmed && System.currentTimeMillis() - stallTimestamp >= (long) stallTimeoutMs) {
                  stallConfirmed = true;
               } else if (System.currentTimeMillis() - stallTimestamp >= (long) stallTimeoutMs) {
                  WalkControl.resumePathing();
                  stallStarted = false;
                  stallConfirmed = false;
                  stallTimestamp = System.currentTimeMillis();
                  BossTracker.lagCounter = 30;
                  GameMain.stateGame.onAction(3, (Object) null);
                  GameMain.menuIndex = 0;
               }

               if (System.currentTimeMillis() - stallTimestamp >= (long) stallTimeoutMs) {
                  ;
               }
            }
         } else if (stallStarted) {
            stallStarted = false;
            stallConfirmed = false;
            stallTimestamp = System.currentTimeMillis();
         }

      }
   }

   /**
    * Each countdown ticks at most once per call spaced 1000 ms or more apart. Sparse calls
    * therefore stretch the 60 and 30 ticks beyond that many seconds.
    */
   public static void updateIdleTimers() {
      long now = System.currentTimeMillis();
      if (GameMain.state != GameMain.stateLogin && GameMain.state != GameMain.stateGame) {
         exitCountdown = 60;
      } else if (now - lastExitTick >= 1000L) {
         exitCountdown--;
         if (exitCountdown <= 0) {
            System.exit(0);
            exitCountdown = 60;
         }

         lastExitTick = now;
      }

      if (!isSessionActive()) {
         idleCountdown = 30;
      } else if (now - lastIdleTick >= 1000L) {
         idleCountdown--;
         if (idleCountdown <= 0) {
            GameMain.saveProgress();
            SocketClient.getInstance().disconnect();
            SocketClient.getSecondaryInstance().disconnect();
            ImageLoader.refresh(true);
            idleCountdown = 30;
         }

         lastIdleTick = now;
      }

   }

   /**
    * True if either GameContext.online or Settings.loginPending is set.
    */
   private static boolean isSessionActive() {
      if (GameContext.online || Settings.loginPending) {
         return true;
      }
      return false;
   }
}
