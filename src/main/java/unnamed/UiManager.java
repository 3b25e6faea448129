package unnamed;

import main.GameMain;

/**
 * The full-screen panel that edits a single field on platforms 3 and 5, and the notices it shows.
 */
public final class UiManager {
    private static UiManager instance;

    public String title;
    public String text;
    public TouchButton panel = new TouchButton();
    public boolean closeOnTouch;

    public static UiManager getInstance() {
        if (instance == null) {
            instance = new UiManager();
        }
        return instance;
    }

    /** The panel that typed keys go to on platforms 3 and 5, the last one made. */
    public static TouchButton editing;

    /**
     * Every new instance takes over editing, so typed keys go to the panel made last.
     */
    public UiManager() {
        editing = this.panel;
        this.panel.selected = true;
        this.panel.x = 10;
        this.panel.y = 40;
        // This keeps a 10 px margin on each side and uses screenWidth as it was at construction.
        this.panel.width = GameMain.screenWidth - 20;
        this.panel.height = 20;
    }

    /** A notice in a timed dialog box. */
    public final void showMessage(String message) {
        DialogBox.createTimed(message, 100, null);
    }
}
