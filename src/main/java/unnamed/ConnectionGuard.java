package unnamed;

/**
 * Set to keep the client running without the control tool.
 */
public final class ConnectionGuard {
    public static boolean holdConnection = false;
}
