package unnamed;

import javax.microedition.lcdui.Image;

import main.GameMain;

/**
 * Images from the jar, the device's platform and variant, the clock, and the way back to the
 * login screen after a forced disconnect.
 */
public final class ImageLoader {
    // 3 and 5 are the platforms that edit a single text field in a full-screen panel
    public static int platform = 0;
    // 1 shows the portal image on popups
    public static int variant = 0;
    private static Image defaultIcon;

    /** The image at path in the jar, or null when it is missing or unreadable. */
    public static Image load(String path) {
        try {
            // Any failure, a missing resource included, gives null; callers must check.
            return Image.createImage(path);
        } catch (Exception e) {
            return null;
        }
    }

    public static Image getDefaultIcon() {
        // Kept once loaded; while loading fails it stays null and is tried again on the next call.
        if (defaultIcon == null) {
            defaultIcon = load("/mainImage/defaultIcon.png");
        }
        return defaultIcon;
    }

    public static long time() {
        return System.currentTimeMillis();
    }

    /** 1234567 gives "1.234.567". */
    public static String formatNumber(long value) {
        String digits = String.valueOf(Math.abs(value));
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < digits.length(); i++) {
            // A dot goes before each digit whose remaining count is a multiple of 3: in 1234567,
            // before the 2 and the 5.
            if (i > 0 && (digits.length() - i) % 3 == 0) {
                result.append('.');
            }
            result.append(digits.charAt(i));
        }
        // Digits are grouped on the magnitude and the sign is put in front afterwards.
        return (value < 0 ? "-" : "") + result.toString();
    }

    /**
     * Called once both game connections are closed: the session is over, and with relogin the
     * login screen takes over and logs in again.
     */
    public static void refresh(boolean relogin) {
        GameContext.online = false;
        Settings.loginPending = false;
        GameState.screens.removeAllElements();
        // Without relogin, or with no login screen, the current state is left as it is.
        if (relogin && GameMain.stateLogin != null) {
            GameMain.stateLogin.restart();
            GameMain.state = GameMain.stateLogin;
        }
    }
}
