package unnamed;

import java.util.Random;
import java.util.Vector;

public final class MathUtil {
    private static Random random = new Random();

    public static void init() {
        if (random == null) {
            random = new Random();
        }
    }

    /** Starts a new random sequence from the clock. */
    public static void seedRandom() {
        // Two calls in the same millisecond give the same sequence.
        random.setSeed(System.currentTimeMillis());
    }

    /** A number from min to max, both included. */
    public static int randomBetween(int min, int max) {
        if (max <= min) {
            return min;
        }
        // Clearing the sign bit keeps the remainder non-negative, and the long width holds a span
        // of up to 2^32 without overflowing int.
        return min + (int) ((random.nextLong() & Long.MAX_VALUE) % ((long) max - min + 1));
    }

    public static int abs(int value) {
        return value < 0 ? -value : value;
    }

    /** The larger of the two axis distances. */
    public static int between(int x1, int y1, int x2, int y2) {
        // From 0, 0 to 3, -5 gives 5.
        return Math.max(abs(x2 - x1), abs(y2 - y1));
    }

    /** Degrees from 0 to 359 of the vector dx, dy, counter-clockwise from the x axis. */
    public static int angle(int dx, int dy) {
        // atan2 gives -180 to 180 and the cast truncates toward zero; negatives are shifted up by
        // 360, so -90 becomes 270.
        int degrees = (int) Math.toDegrees(Math.atan2(dy, dx));
        return degrees < 0 ? degrees + 360 : degrees;
    }

    /**
     * Splits text on separator into parts stored from index start on; the slots before it stay
     * null. split("|6|x", "|", 0) gives {"", "6", "x"}; split("5>x", ">", 1) gives {null, "5", "x"}.
     */
    public static String[] split(String text, String separator, int start) {
        Vector parts = new Vector();
        int from = 0;
        int index;
        while ((index = text.indexOf(separator, from)) >= 0) {
            parts.addElement(text.substring(from, index));
            from = index + separator.length();
        }
        // The text after the last separator is always added, even when empty: "a|" gives {"a",
        // ""}.
        parts.addElement(text.substring(from));
        String[] result = new String[start + parts.size()];
        for (int i = 0; i < parts.size(); i++) {
            result[start + i] = (String) parts.elementAt(i);
        }
        return result;
    }
}
