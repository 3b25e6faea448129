package unnamed;

import javax.microedition.media.Manager;

/**
 * The click of a button: a short tone where the device can play one.
 */
public final class SoundPlayer {
    public static boolean enabled = true;

    public static void play() {
        if (!enabled) {
            return;
        }
        try {
            // Note 72 for 40 ms at volume 40.
            Manager.playTone(72, 40, 40);
        } catch (Throwable e) {
            // Any failure, including a device with no tone support, turns the click off for good.
            enabled = false;
        }
    }
}
