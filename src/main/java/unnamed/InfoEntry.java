package unnamed;

import javax.microedition.lcdui.Image;

/**
 * One message: its text, how long it shows, and for a bubble the character it belongs to.
 */
public final class InfoEntry {
    public String text;
    // Frames left in the message list; 10000000 holds it until released
    public int timer;
    public int duration;
    // The mode it was shown with; mode 1 is queued but never drawn
    public int mode;
    public int wrapWidth;
    public Image icon;
    public GameContext callback;
    public boolean autoHide;

    /**
     * Only text is set here; timer, mode and the rest start at 0, null or false.
     */
    public InfoEntry(String text) {
        this.text = text;
    }
}
