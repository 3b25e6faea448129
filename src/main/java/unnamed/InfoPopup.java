/*
 * Queues speech-bubble messages and shows them one at a time around a given point. show builds an
 * entry whose lifetime depends on its mode, appends it and lays out the panel when it is the only
 * one. advance counts ticks on the head entry, dropping it and laying out the next once its
 * duration is reached. Entries with a callback also go to the game's message queue and get no
 * bubble, tail or text here.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class InfoPopup implements ActionHandler {
    public ObjectList pendingInfos;
    public InfoEntry currentInfo;
    private int mode;
    /**
     * Ticks the head entry has been shown; reset to 0 whenever the head changes.
     */
    public int charIndex;
    public String[] wrappedLines;
    public int panelLeft;
    public int panelTop;
    public int panelWidth;
    public int panelHeight;
    public int offsetX;
    public int maxWidth;
    private int topMargin;
    private static Image panelTexture = ImageLoader.load("/mainImage/myTexture2dgocnhon.png");

    public InfoPopup() {
        this.pendingInfos = new ObjectList("infoWaitToShow");
        this.maxWidth = 100;
    }

    /**
     * currentInfo is kept, but render and advance check the queue size first, so it is not drawn.
     */
    public final void clear() {
        this.wrappedLines = null;
        this.pendingInfos.removeAllElements();
    }

    public final void render(ScaledGraphics graphics, int x, int y, int side) {
        if (this.pendingInfos.size() != 0) {
            graphics.translate(x, y);
            // Mode 1 entries, and entries with no wrapped lines, draw nothing.
            if (this.wrappedLines != null && this.wrappedLines.length != 0 && this.currentInfo.mode != 1) {
                if (this.currentInfo.callback == null) {
                    Popup.drawPopup(graphics, this.panelLeft, this.panelTop, this.panelWidth, this.panelHeight, 16777215, false);
                }

                // With topMargin 7 the tail's top is at y -11; side 1 puts it at x -18 with
                // transform 0, any other side at x 17 with transform 2.
                if (this.currentInfo.callback == null) {
                    // Bubble tail, mirrored when the popup sits on the other side
                    graphics.drawRegion(panelTexture, 0, 0, 9, 8, side == 1 ? 0 : 2, -3 + (side == 1 ? -15 : 20), -20 + this.topMargin + 2, 17);
                }

                // A marked line starts with '|style|text' or '|style|n|text' and sets the style;
                // unmarked lines after it reuse it, so wrapped continuations keep their font.
                // Style 6, unlisted styles and lines before any marker use the plain font; a
                // non-numeric style throws NumberFormatException out of render.
                int lastStyle = -1;

                for (int line = 0; line < this.wrappedLines.length; ++line) {
                    Font font = Font.plain;
                    String text = this.wrappedLines[line];
                    int style;
                    if (this.wrappedLines[line].startsWith("|")) {
                        String[] parts;
                        if ((parts = MathUtil.split(this.wrappedLines[line], "|", 0)).length == 3) {
                            text = parts[2];
                        }

                        if (parts.length == 4) {
                            text = parts[3];
                            Integer.parseInt(parts[2]);
                        }

                        lastStyle = style = Integer.parseInt(parts[1]);
                    } else {
                        style = lastStyle;
                    }

                    switch (style) {
                        case -1:
                            font = Font.plain;
                            break;
                        case 0:
                            font = Font.small;
                            break;
                        case 1:
                            font = Font.large;
                            break;
                        case 2:
                            font = Font.italic;
                            break;
                        case 3:
                            font = Font.title;
                            break;
                        case 4:
                            font = Font.info;
                            break;
                        case 5:
                            font = Font.highlight;
                            break;
                        case 7:
                            font = Font.warning;
                            break;
                        default:
                            break;
                    }

                    if (this.currentInfo.callback == null) {
                        font.drawString(graphics, text, 0, -15 + this.topMargin + line * 12 - this.wrappedLines.length * 12 - 9, 2);
                    }
                }
            }

            graphics.translate(-x, -y);
        }
    }

    public final void advance() {
        // Only entries with wrapWidth 0 expire here; mode 3 entries set it to at least 15, so they
        // stay at the head.
        if (this.pendingInfos.size() != 0 && this.currentInfo.wrapWidth == 0) {
            ++this.charIndex;
            if (this.charIndex >= this.currentInfo.duration) {
                this.charIndex = 0;
                this.pendingInfos.removeElementAt(0);
                if (this.pendingInfos.size() == 0) {
                    return;
                }

                this.currentInfo = (InfoEntry) this.pendingInfos.firstElement();
                this.layoutPanel();
            }
        }
    }

    /**
     * Worked example for a plain two-line entry on a wide screen: maxWidth 100, left -51, top
     * -15+7-24-15 = -47, width 102, height 3*12+1 = 37. A callback entry keeps its text on one
     * line, but sizes the panel by wrapping at 120 unless scale is 1, adding 30 to the width and 5
     * to the height.
     */
    public final void layoutPanel() {
        int lineCount;
        this.maxWidth = 100;
        if (main.GameMain.screenWidth == 128) {
            this.maxWidth = 128;
        }

        if (this.currentInfo.callback != null) {
            this.wrappedLines = new String[]{this.currentInfo.text};
            if (ScaledGraphics.scale == 1) {
                lineCount = this.wrappedLines.length;
            } else {
                lineCount = Font.wrapFont.wrap(this.currentInfo.text, 120).length;
            }
        } else {
            this.wrappedLines = Font.plain.wrap(this.currentInfo.text, this.maxWidth - 10);
            lineCount = this.wrappedLines.length;
        }

        this.topMargin = 7;

        this.panelLeft = 0 - this.maxWidth / 2 - 1;
        this.panelTop = -15 + this.topMargin - lineCount * 12 - 15;
        this.panelWidth = this.maxWidth + 2 + (this.currentInfo.callback != null ? 30 : 0);
        this.panelHeight = (lineCount + 1) * 12 + 1 + (this.currentInfo.callback != null ? 5 : 0);
    }

    public final void show(String text, int mode, GameContext callback, boolean autoHide) {
        this.mode = mode;
        // The head is dropped, and the next entry shown in its place, only when more than 10
        // entries are queued, so up to 11 can be waiting after the add.
        if (this.pendingInfos.size() > 10) {
            this.pendingInfos.removeElementAt(0);
            this.charIndex = 0;
            this.currentInfo = (InfoEntry) this.pendingInfos.firstElement();
            this.layoutPanel();
        }

        InfoEntry entry = new InfoEntry(text);
        entry.mode = mode;
        // Mode 0 lasts one tick per character, raised to at least 70: 40 characters give 70, 120
        // give 120. Mode 1 is effectively endless, and mode 3 lasts 300 with wrapWidth clamped to
        // 15..100.
        if (this.mode == 0) {
            entry.duration = text.length();
        }

        if (entry.duration < 70) {
            entry.duration = 70;
        }

        if (this.mode == 1) {
            entry.duration = 10000000;
        }

        if (this.mode == 3) {
            entry.duration = 300;
            entry.icon = ImageLoader.getDefaultIcon();
            entry.wrapWidth = text.length();
            if (entry.wrapWidth < 15) {
                entry.wrapWidth = 15;
            }

            if (entry.wrapWidth > 100) {
                entry.wrapWidth = 100;
            }
        }

        // Callback entries always go to the message queue, but join this popup's queue only when
        // that queue is enabled; in dialog mode they also put a view button, action 1000, on the
        // current screen.
        if (callback != null) {
            entry.callback = callback;
            entry.autoHide = autoHide;
            main.GameMain.messageQueue.add(entry);
            if (main.GameMain.dialogMode && main.GameMain.messageQueue.enabled) {
                GameState.currentScreen.popupButton = new MenuButton(Strings.viewLabel, this, 1000, entry);
            }
        }

        if (callback != null && main.GameMain.messageQueue.enabled || callback == null) {
            this.pendingInfos.addElement(entry);
        }

        // Only an entry arriving at an empty queue becomes current here; later ones wait for
        // advance.
        if (this.pendingInfos.size() == 1) {
            this.currentInfo = (InfoEntry) this.pendingInfos.firstElement();
            this.layoutPanel();
        }

        // The view button moves to the top right only when there is room: on a 320-wide screen
        // with a 102 px panel, 270 > 257, so it goes to x 168, y 35.
        if (main.GameMain.dialogMode && callback != null && main.GameMain.messageQueue.enabled && main.GameMain.screenWidth - 50 > 155 + this.panelWidth) {
            GameState.currentScreen.popupButton.x = main.GameMain.screenWidth - this.panelWidth - 50;
            GameState.currentScreen.popupButton.y = 35;
        }

    }

    public final void onAction(int action, Object argument) {
        // The view action shows a fixed message through UiManager whatever entry it carries.
        if (action == 1000) {
            UiManager manager = UiManager.getInstance();
            manager.showMessage(Strings.viewMessage);
        }
    }
}
