package unnamed;

import java.util.Vector;

/**
 * The statuses working on the player, as the server reports them.
 */
public final class StatusCheck {
    private static Vector active = new Vector();

    public static boolean isActive(int key) {
        return active.contains(new Integer(key));
    }

    /**
     * Removing first keeps a key in the list at most once, so turning it on twice leaves one
     * entry.
     */
    public static void set(int key, boolean on) {
        Integer value = new Integer(key);
        active.removeElement(value);
        if (on) {
            active.addElement(value);
        }
    }
}
