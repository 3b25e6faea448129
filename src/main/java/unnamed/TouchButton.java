package unnamed;

import javax.microedition.lcdui.Image;

import main.GameMain;

/**
 * A text field: value is its hint, text what is typed into it. Keys with a character code add
 * that character; the clear key (-8) and backspace remove the last one.
 */
public final class TouchButton {
    public String text = "";
    public String value = "";
    public int x;
    public int y;
    public int width;
    public int height;
    public boolean selected;
    public Image icon;
    private int blink;

    public final String getText() {
        return this.text;
    }

    public final void setText(String text) {
        this.text = text;
    }

    /** Puts the cursor at the start of a field that holds its hint: typing replaces it. */
    public final void selectFirst(int index) {
        // A null text is also reset, so later appends never start from null.
        if (this.text == null || this.text.equals(this.value)) {
            this.text = "";
        }
    }

    public final void onKey(int key) {
        // -8 is the clear key and 8 is backspace; on an empty text neither one changes anything.
        if (key == -8 || key == 8) {
            if (this.text.length() > 0) {
                this.text = this.text.substring(0, this.text.length() - 1);
            }
        } else if (key >= 32) {
            this.text = this.text + (char) key;
        }
    }

    public final void update() {
        this.blink++;
    }

    public final void render(ScaledGraphics g) {
        g.setColor(this.selected ? 0xffffcc : 0xffffff);
        g.fillRectScaled(this.x, this.y, this.width, this.height);
        // An empty field that is not selected shows its hint in place of its text.
        String shown = this.text.length() == 0 && !this.selected ? this.value : this.text;
        // The cursor shows for 8 updates and hides for the next 8: blink 0 to 7 is on, 8 to 15 is
        // off.
        if (this.selected && this.blink / 8 % 2 == 0) {
            shown = shown + "|";
        }
        Font.plain.drawString(g, shown, this.x + 4, this.y + 2, 0);
        if (this.selected && GameMain.dialogMode) {
            g.setColor(0);
            g.fillRectScaled(this.x, this.y + this.height - 1, this.width, 1);
        }
    }
}
