package unnamed;

/**
 * Whether the client still works for the control tool; cleared when the link to it is closed.
 */
public final class ToolState {
    /**
     * Starts true, so the client works for the tool from launch until the link is closed.
     */
    public static boolean running = true;
}
