package unnamed;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import org.microemu.app.Common;
import org.microemu.app.Headless;
import org.microemu.app.util.DeviceEntry;
import org.microemu.device.j2se.J2SEDevice;

/**
 * Sets up MicroEmulator's device once per test run, as Headless does before it starts a MIDlet,
 * so fonts and the record store work. Images that are not found load as null.
 */
public final class Emulator {
    private static boolean ready;

    public static synchronized void init() throws Exception {
        if (ready) {
            return;
        }
        Headless headless = new Headless();
        Field field = Headless.class.getDeclaredField("emulator");
        field.setAccessible(true);
        List params = new ArrayList();
        params.add("--rms");
        params.add("memory");
        ((Common) field.get(headless)).initParams(params,
                new DeviceEntry("Default device", null, "org/microemu/device/default/device.xml", true, false), J2SEDevice.class);
        ready = true;
    }
}
