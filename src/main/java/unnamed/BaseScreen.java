package unnamed;

import javax.microedition.lcdui.Image;

import main.GameMain;

/**
 * A screen the game canvas shows: GameMain calls update once a frame, then handleInput, and
 * render on each repaint. okButton and cancelButton are its two soft buttons.
 */
public abstract class BaseScreen implements ActionHandler {
    public static int defaultButtonWidth = 76;
    public static int defaultButtonHeight = 24;
    public static int focusIndex = -1;
    // Height of a text row in a screen's list
    public static int rowHeight = 20;

    public MenuButton okButton;
    public MenuButton cancelButton;
    public MenuButton popupButton;
    public Image focusImage;
    public boolean busy;
    public boolean hidden;

    /**
     * True when the button is there and a tap inside it has just been released.
     */
    public static boolean isTapped(MenuButton button) {
        return button != null && button.checkTouch();
    }

    /** Puts the soft buttons in the bottom corners. */
    public void onEnter() {
        if (this.okButton != null) {
            this.okButton.x = 2;
            this.okButton.y = GameMain.screenHeight - defaultButtonHeight - 2;
        }
        if (this.cancelButton != null) {
            this.cancelButton.x = GameMain.screenWidth - defaultButtonWidth - 2;
            this.cancelButton.y = GameMain.screenHeight - defaultButtonHeight - 2;
        }
    }

    /** Once a frame. */
    public abstract void update();

    public void render(ScaledGraphics g) {
        ButtonRenderer.drawButtons(g, this.okButton, null, this.cancelButton);
        if (this.popupButton != null) {
            this.popupButton.render(g);
        }
    }

    /**
     * A key code from the canvas: sets its slot in GameMain.keys. On platforms 3 and 5 the
     * UiManager panel takes the typing.
     */
    public void onKey(int keyCode) {
        if ((ImageLoader.platform == 3 || ImageLoader.platform == 5) && UiManager.editing != null) {
            UiManager.editing.onKey(keyCode);
        }
        int index = GameMain.screen.keyIndex(keyCode);
        if (index >= 0) {
            GameMain.keys[index] = true;
        }
    }

    /** The left soft key or a tap presses okButton, the right one cancelButton. */
    public void handleInput() {
        if (this.okButton != null && (GameMain.keys[12] || isTapped(this.okButton))) {
            GameMain.keys[12] = false;
            this.okButton.activate();
        } else if (this.cancelButton != null && (GameMain.keys[13] || isTapped(this.cancelButton))) {
            GameMain.keys[13] = false;
            this.cancelButton.activate();
        } else if (this.popupButton != null && isTapped(this.popupButton)) {
            this.popupButton.activate();
        }
        if (GameMain.pointerReleased) {
            GameMain.consumeInput();
        }
    }
}
