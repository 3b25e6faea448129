package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Sets up MicroEmulator's device once per test run, as Headless does before it starts a MIDlet,
 * so fonts and the record store work. Images that are not found load as null. Also images to
 * draw on and read back.
 */
public final class Emulator {
    /**
     * Set once per JVM. init is synchronized, so two first calls at once cannot run the setup
     * twice.
     */
    private static boolean ready;

    public static synchronized void init() throws Exception {
        if (ready) {
            return;
        }
        Headless headless = new Headless();
        // Headless keeps its Common in the private field "emulator". Reflection reaches it so
        // initParams runs without starting a MIDlet.
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        List params = new ArrayList();
        // With "--rms memory", record stores live in memory for the run and nothing is written to
        // disk.
        params.add("--rms");
        params.add("memory");
        ((Common) field.get(headless)).initParams(params,
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        // This is set only after initParams returns, so a failed setup is tried again on the next
        // call.
        ready = true;
    }

    /** A w x h image of one colour, and the screen drawn on. */
    static Image filled(int w, int h, int rgb) {
        Image image = Image.createImage(w, h);
        Graphics g = image.getGraphics();
        g.setColor(rgb);
        g.fillRect(0, 0, w, h);
        return image;
    }

    static ScaledGraphics on(Image screen) {
        ScaledGraphics g = new ScaledGraphics();
        g.setGraphics(screen.getGraphics());
        return g;
    }

    static int pixel(Image image, int x, int y) {
        int[] rgb = new int[1];
        image.getRGB(rgb, 0, 1, x, y, 1, 1);
        // getRGB gives ARGB. The mask drops alpha so results compare with plain 0xRRGGBB
        // constants.
        return rgb[0] & 0xffffff;
    }
}
