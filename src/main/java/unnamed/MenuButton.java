/*
 * On-screen button with a label and an optional icon. activate plays a click sound and sends its
 * action and argument to its own handler, or without one to the current screen's handler. render
 * draws either the icon with its selection marker, or a bar of left, middle and right images 76 px
 * wide (160 after setWide). checkTouch runs the pointer hit test that sets selected.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class MenuButton {
    public String label;
    public int action;
    public Image icon;
    public Image pressedIcon;
    public int x;
    public int y;
    public String hint;
    public Object argument;
    public boolean iconCentered;
    public int width;
    public int height;
    public boolean enabled;
    public boolean selected;
    public String[] subLabels;
    private int iconCenterX;
    /**
     * When null, activate falls back to GameState.getCurrentHandler().
     */
    private ActionHandler handler;
    private int wide;
    /**
     * Bar pieces for the normal and selected states, loaded once when the class is first used.
     */
    private static Image normalLeft = ImageLoader.load("/mainImage/btn0left.png");
    private static Image normalMid = ImageLoader.load("/mainImage/btn0mid.png");
    private static Image normalRight = ImageLoader.load("/mainImage/btn0right.png");
    private static Image selectedLeft = ImageLoader.load("/mainImage/btn1left.png");
    private static Image selectedMid = ImageLoader.load("/mainImage/btn1mid.png");
    private static Image selectedRight = ImageLoader.load("/mainImage/btn1right.png");

    /**
     * x and y are zeroed and then set from the arguments; action 0 means activate sends nothing.
     */
    public MenuButton(String label, int x, int y) {
        this.x = 0;
        this.y = 0;
        this.width = BaseScreen.defaultButtonWidth;
        this.height = BaseScreen.defaultButtonHeight;
        this.selected = false;
        this.hint = "";
        this.enabled = true;
        this.label = label;
        this.action = 0;
        this.x = x;
        this.y = y;
    }

    public MenuButton(String label, ActionHandler handler, int action, int x, int y) {
        this.x = 0;
        this.y = 0;
        this.width = BaseScreen.defaultButtonWidth;
        this.height = BaseScreen.defaultButtonHeight;
        this.selected = false;
        this.hint = "";
        this.enabled = true;
        this.label = label;
        this.action = action;
        this.handler = handler;
        this.argument = null;
        this.x = x;
        this.y = y;
    }

    /**
     * Leaves the button at 0,0; the caller sets the position.
     */
    public MenuButton(String label, ActionHandler handler, int action, Object argument) {
        this.x = 0;
        this.y = 0;
        this.width = BaseScreen.defaultButtonWidth;
        this.height = BaseScreen.defaultButtonHeight;
        this.selected = false;
        this.hint = "";
        this.enabled = true;
        this.label = label;
        this.action = action;
        this.handler = handler;
        this.argument = argument;
    }

    public MenuButton(String label, int action, Object argument) {
        this.x = 0;
        this.y = 0;
        this.width = BaseScreen.defaultButtonWidth;
        this.height = BaseScreen.defaultButtonHeight;
        this.selected = false;
        this.hint = "";
        this.enabled = true;
        this.label = label;
        this.action = action;
        this.argument = argument;
    }

    public MenuButton(String label, int action) {
        this.x = 0;
        this.y = 0;
        this.width = BaseScreen.defaultButtonWidth;
        this.height = BaseScreen.defaultButtonHeight;
        this.selected = false;
        this.hint = "";
        this.enabled = true;
        this.label = label;
        this.action = action;
    }

    public final void activate() {
        main.GameMain.consumeInput();
        // Only the sound depends on enabled: it plays when the label is non-empty and not the
        // hidden label, or an icon is set; dispatch needs only action > 0.
        if (this.enabled && (this.label != null && !this.label.equals("") && !this.label.equals(Strings.hiddenLabel) || this.icon != null)) {
            SoundPlayer.play();
        }

        if (this.action > 0) {
            if (this.handler != null) {
                this.handler.onAction(this.action, this.argument);
            } else {
                GameState.getCurrentHandler().onAction(this.action, this.argument);
            }
        }

    }

    /**
     * Width 160 and text centre 80 match the 160 px bar render draws for wide buttons.
     */
    public final void setWide() {
        this.wide = 1;
        this.width = 160;
        this.iconCenterX = 80;
    }

    public final void render(ScaledGraphics graphics) {
        if (this.icon != null) {
            graphics.drawImage(this.icon, this.x, this.y, 0);
            if (this.selected) {
                // Without a pressed icon, the marker is centred at +8,+8 when iconCentered;
                // otherwise it sits at the button corner, shifted 10 px left for the side icon.
                if (this.pressedIcon == null) {
                    if (this.iconCentered) {
                        graphics.drawImage(Resources.markerImage, this.x + 8, this.y + 8, 3);
                    } else {
                        graphics.drawImage(Resources.markerImage, this.x - (this.icon.equals(GameState.sideIcon) ? 10 : 0), this.y, 0);
                    }
                } else {
                    graphics.drawImage(this.pressedIcon, this.x, this.y, 0);
                }
            }

            // The label 'menu' is not drawn over an icon; other labels are centred on the icon, 5
            // px above its middle.
            if (this.label != null && !this.label.equals("menu")) {
                if (!this.selected) {
                    Font.small.drawString(graphics, this.label, this.x + ScaledGraphics.getImageWidth(this.icon) / 2, this.y + ScaledGraphics.getImageHeight(this.icon) / 2 - 5, 2);
                } else {
                    Font.bold.drawString(graphics, this.label, this.x + ScaledGraphics.getImageWidth(this.icon) / 2, this.y + ScaledGraphics.getImageHeight(this.icon) / 2 - 5, 2);
                }
            }
        } else {
            int textX;
            // The bar is drawn only for a non-empty label; the text is centred at x+38 on the 76
            // px bar or x+80 on the wide one.
            if (this.label != null && this.label.length() > 0) {
                if (this.wide == 1) {
                    if (!this.selected) {
                        drawBar(normalLeft, normalMid, normalRight, this.x, this.y, 160, graphics);
                    } else {
                        drawBar(selectedLeft, selectedMid, selectedRight, this.x, this.y, 160, graphics);
                    }
                } else if (!this.selected) {
                    drawBar(normalLeft, normalMid, normalRight, this.x, this.y, 76, graphics);
                } else {
                    drawBar(selectedLeft, selectedMid, selectedRight, this.x, this.y, 76, graphics);
                }
            }

            if (this.wide == 1) {
                textX = this.x + this.iconCenterX;
            } else {
                textX = this.x + 38;
            }

            if (!this.selected) {
                Font.small.drawString(graphics, this.label, textX, this.y + 7, 2);
            } else {
                Font.bold.drawString(graphics, this.label, textX, this.y + 7, 2);
            }
        }

    }

    /**
     * Worked example for width 76: middles at offsets 10 to 50, a 6 px slice, cut 24 px tall, at
     * 60, the left cap at 0 and the right cap at 66. Width 160 needs middles 10 to 140 and no
     * slice. The caps are drawn last, over the middles.
     */
    private static void drawBar(Image left, Image mid, Image right, int x, int y, int barWidth, ScaledGraphics graphics) {
        for (int offset = 10; offset <= barWidth - 20; offset += 10) {
            graphics.drawImage(mid, x + offset, y, 0);
        }

        int rest;
        if ((rest = barWidth % 10) > 0) {
            graphics.drawRegion(mid, 0, 0, rest, 24, 0, x + barWidth - 10 - rest, y, 0);
        }

        graphics.drawImage(left, x, y, 0);
        graphics.drawImage(right, x + barWidth - 10, y, 0);
    }

    public final boolean checkTouch() {
        // selected is cleared on every call and is true only while the pointer is pressed inside;
        // the method returns true only when the pointer is both down and released inside the
        // bounds.
        this.selected = false;
        if (main.GameMain.isInside(this.x, this.y, this.width, this.height)) {
            if (main.GameMain.pointerPressed) {
                this.selected = true;
            }

            if (main.GameMain.pointerDown && main.GameMain.pointerReleased) {
                return true;
            }
        }

        return false;
    }
}
