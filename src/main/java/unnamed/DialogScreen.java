/*
 * Singleton modal screen that shows a wrapped title in a centred panel above a column of text
 * fields, with close and confirm buttons. setupWithTitle must run first, since it builds the
 * fields, wrapped lines and buttons that rendering and input read, and it ends by calling onEnter.
 * On platforms 3 and 5 a single field is edited through a UiManager instead. Confirm hands the
 * fields to MobManager only when none is empty, then pops the screen.
 */
package unnamed;

public final class DialogScreen extends BaseScreen implements ActionHandler {
    public TouchButton[] buttons;
    private int panelX;
    private int panelY;
    private int panelWidth;
    private int panelHeight;
    private String message;
    private String[] messageLines;
    private int selectedIndex;
    private int buttonCount;
    private UiManager editor;
    private static DialogScreen instance;

    /**
     * Created lazily; closing through action 1 sets it back to null so the next call builds a new
     * one.
     */
    public static DialogScreen getInstance() {
        if (instance == null) {
            instance = new DialogScreen();
        }

        return instance;
    }

    public final void onEnter() {
        // With exactly one field on platform 5 or 3, the field is edited in a UiManager seeded
        // with the title and the field's value, and the base onEnter is not run; otherwise
        // selectedIndex is reset to 0 first.
        if (ImageLoader.platform == 5 && this.buttons.length == 1 || ImageLoader.platform == 3 && this.buttons.length == 1) {
            this.editor = new UiManager();
            this.editor.title = this.message;
            this.editor.panel.text = this.buttons[0].value;
            this.editor.text = "";
            this.editor.closeOnTouch = true;
            this.editor.panel.selectFirst(0);
            if (main.GameMain.dialogMode) {
                return;
            }
        } else {
            this.selectedIndex = 0;
            super.onEnter();
        }
    }

    public final void setupWithTitle(int buttonCount, String title) {
        this.buttonCount = buttonCount;
        this.message = title;
        // Worked example on a 240x320 screen with two fields and a one-line title: width 220, x
        // 10, height 2*35+40 = 110, y 320-110-40 = 170, fields at y 205 and 240. Each extra
        // wrapped line adds 20 to the height and lifts the panel by 40.
        this.panelWidth = main.GameMain.screenWidth - 20;
        if (this.panelWidth > 320) {
            this.panelWidth = 320;
        }

        MathUtil.seedRandom();
        this.messageLines = Font.small.wrap(title, this.panelWidth - 20);
        this.panelX = (main.GameMain.screenWidth - this.panelWidth) / 2;
        this.buttons = new TouchButton[this.buttonCount];
        this.panelHeight = this.buttons.length * 35 + (this.messageLines.length - 1) * 20 + 40;
        this.panelY = main.GameMain.screenHeight - this.panelHeight - 40 - (this.messageLines.length - 1) * 20;

        for (int index = 0; index < this.buttons.length; ++index) {
            this.buttons[index] = new TouchButton();
            this.buttons[index].text = "";
            this.buttons[index].x = this.panelX + 10;
            this.buttons[index].y = this.panelY + 35 + (this.messageLines.length - 1) * 20 + index * 35;
            this.buttons[index].width = this.panelWidth - 20;
            this.buttons[index].height = rowHeight + 2;
            // Only the first field's flag is set, on every pass; outside dialog mode it starts
            // selected and supplies the focus image.
            if (main.GameMain.dialogMode) {
                this.buttons[0].selected = false;
            } else {
                this.buttons[0].selected = true;
            }

            if (!main.GameMain.dialogMode) {
                this.focusImage = this.buttons[0].icon;
            }
        }

        // okButton carries the close label and sends action 1, cancelButton the confirm label and
        // sends action 2; in dialog mode they sit side by side 5 px below the panel.
        this.okButton = new MenuButton(Strings.closeLabel, this, 1, null);
        this.cancelButton = new MenuButton(Strings.confirmLabel, this, 2, null);
        if (main.GameMain.dialogMode) {
            this.cancelButton.x = main.GameMain.screenWidth / 2 + 18;
            this.okButton.x = main.GameMain.screenWidth / 2 - 85;
            this.cancelButton.y = this.okButton.y = this.panelY + this.panelHeight + 5;
        }

        this.onEnter();
    }

    public final void render(ScaledGraphics graphics) {
        // The screen underneath is drawn first, so the panel overlays it; title lines are 20 px
        // apart starting 15 below the panel top.
        GameState.getCurrentHandler().render(graphics);
        Popup.drawPopup(graphics, this.panelX, this.panelY, this.panelWidth, this.panelHeight, -1, true);

        int index;
        for (index = 0; index < this.messageLines.length; ++index) {
            Font.bold.drawString(graphics, this.messageLines[index], main.GameMain.screenWidth / 2, this.panelY + 15 + index * 20, 2);
        }

        for (index = 0; index < this.buttons.length; ++index) {
            this.buttons[index].render(graphics);
        }

        super.render(graphics);
    }

    public final void update() {
        GameState.getCurrentHandler().update();

        for (int index = 0; index < this.buttons.length; ++index) {
            this.buttons[index].update();
        }

    }

    public final void onKey(int key) {
        // Only the first selected field gets the key before the base screen does.
        for (int index = 0; index < this.buttons.length; ++index) {
            if (this.buttons[index].selected) {
                this.buttons[index].onKey(key);
                break;
            }
        }

        super.onKey(key);
    }

    public final void handleInput() {
        // keys[2] moves the selection back and keys[8] forward, wrapping at both ends: with three
        // fields, back from 0 gives 2 and forward from 2 gives 0.
        if (main.GameMain.keys[2]) {
            --this.selectedIndex;
            if (this.selectedIndex < 0) {
                this.selectedIndex = this.buttons.length - 1;
            }
        } else if (main.GameMain.keys[8]) {
            ++this.selectedIndex;
            if (this.selectedIndex > this.buttons.length - 1) {
                this.selectedIndex = 0;
            }
        }

        if (main.GameMain.keys[2] || main.GameMain.keys[8]) {
            main.GameMain.consumeInput();

            for (int index = 0; index < this.buttons.length; ++index) {
                if (this.selectedIndex == index) {
                    this.buttons[index].selected = true;
                    if (!main.GameMain.dialogMode) {
                        this.focusImage = this.buttons[index].icon;
                    }
                } else {
                    this.buttons[index].selected = false;
                }

                // A pointer held inside a field moves the selection there and stops the pass, so
                // fields after it keep their old flags until the next key.
                if (main.GameMain.pointerDown && main.GameMain.isInside(this.buttons[index].x, this.buttons[index].y, this.buttons[index].width, this.buttons[index].height)) {
                    this.selectedIndex = index;
                    break;
                }
            }
        }

        super.handleInput();
        main.GameMain.consumeInput();
    }

    public final void onAction(int action, Object argument) {
        if (action == 1) {
            GameState.screens.pop();
            instance = null;
        }

        if (action == 2) {
            // Editor path: non-empty text is copied into the single field and submitted; empty
            // text shows the empty-input message and keeps the dialog open.
            if (ImageLoader.platform == 5 && this.buttons.length == 1 || ImageLoader.platform == 3 && this.buttons.length == 1) {
                if (this.editor.panel.getText() != null && !this.editor.panel.getText().equals("")) {
                    this.buttons[0].setText(this.editor.panel.getText());
                    MobManager.getInstance().submit(this.buttons);
                    GameState.screens.pop();
                    return;
                }

                DialogBox.showMessage(Strings.emptyInputMessage);
                return;
            }

            // The first empty field aborts the submit with the same message.
            for (int index = 0; index < this.buttons.length; ++index) {
                if (this.buttons[index].getText() == null || this.buttons[index].getText().equals("")) {
                    DialogBox.showMessage(Strings.emptyInputMessage);
                    return;
                }
            }

            MobManager.getInstance().submit(this.buttons);
            GameState.screens.pop();
        }

    }
}
