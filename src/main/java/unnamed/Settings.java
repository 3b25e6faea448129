package unnamed;

/**
 * Switches of the automatic client and the game server's address (the ipgame setting).
 */
public final class Settings {
    // The stall watchdog runs while set
    public static boolean active = true;
    // Set to skip reading accountData
    public static boolean disabled = false;
    /**
     * The host StartScreen connects to, on port GameMidlet.PORT.
     */
    public static String ipGame = "127.0.0.1";
    public static String ipGameAlt = "127.0.0.1";
    // A login request is out and its answer has not come
    public static boolean loginPending = false;
    public static boolean popupsEnabled = true;
}
