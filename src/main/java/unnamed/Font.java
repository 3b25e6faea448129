package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/**
 * A text style: a device font with a colour. Align 0 is left, 1 right, 2 centred.
 */
public final class Font {
    public static Font plain = new Font(0, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
    public static Font small = plain;
    public static Font normalFont = plain;
    public static Font light = new Font(0xffffff, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
    public static Font smallFont = light;
    public static Font bold = new Font(0, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL);
    public static Font heading = new Font(0xffffff, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL);
    public static Font mediumFont = heading;
    public static Font largeFont = new Font(0xffff00, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM);
    public static Font large = new Font(0, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_MEDIUM);
    public static Font title = new Font(0x0000aa, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL);
    public static Font titleFont = title;
    public static Font italic = new Font(0x555555, javax.microedition.lcdui.Font.STYLE_ITALIC, javax.microedition.lcdui.Font.SIZE_SMALL);
    public static Font info = new Font(0x006600, javax.microedition.lcdui.Font.STYLE_PLAIN, javax.microedition.lcdui.Font.SIZE_SMALL);
    public static Font highlight = new Font(0xaa5500, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL);
    public static Font selectedFont = highlight;
    public static Font warning = new Font(0xcc0000, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL);
    public static Font bonus = new Font(0x8800aa, javax.microedition.lcdui.Font.STYLE_BOLD, javax.microedition.lcdui.Font.SIZE_SMALL);
    public static Font standard = plain;
    public static Font tiny = plain;
    public static Font wrapFont = plain;

    private final int color;
    private final int style;
    private final int size;
    private javax.microedition.lcdui.Font font;

    private Font(int color, int style, int size) {
        this.color = color;
        this.style = style;
        this.size = size;
    }

    private javax.microedition.lcdui.Font font() {
        if (this.font == null) {
            this.font = javax.microedition.lcdui.Font.getFont(javax.microedition.lcdui.Font.FACE_SYSTEM, this.style, this.size);
        }
        return this.font;
    }

    public final int stringWidth(String s) {
        return font().stringWidth(s) / ScaledGraphics.scale;
    }

    public final void drawString(ScaledGraphics g, String s, int x, int y, int align) {
        if (s == null) {
            return;
        }
        int anchor = Graphics.TOP | (align == 2 ? Graphics.HCENTER : align == 1 ? Graphics.RIGHT : Graphics.LEFT);
        g.setColor(this.color);
        g.drawString(s, x, y, anchor);
    }

    /**
     * Breaks text into lines no wider than width, at spaces where it can and at '\n' always.
     */
    public final String[] wrap(String text, int width) {
        Vector lines = new Vector();
        String[] paragraphs = GameSession.splitString(text, '\n');
        for (int p = 0; p < paragraphs.length; p++) {
            String line = "";
            String[] words = GameSession.splitString(paragraphs[p], ' ');
            for (int i = 0; i < words.length; i++) {
                String next = line.length() == 0 ? words[i] : line + " " + words[i];
                if (line.length() > 0 && stringWidth(next) > width) {
                    lines.addElement(line);
                    line = words[i];
                } else {
                    line = next;
                }
            }
            lines.addElement(line);
        }
        String[] result = new String[lines.size()];
        lines.copyInto(result);
        return result;
    }
}
