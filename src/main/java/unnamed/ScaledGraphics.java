package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

/**
 * Wraps the canvas Graphics; scale is the number of screen pixels per game pixel. A null image
 * draws nothing.
 */
public final class ScaledGraphics {
    public static int scale = 1;
    private Graphics g;

    public final void setGraphics(Graphics g) {
        this.g = g;
    }

    public static int getImageWidth(Image image) {
        // Integer division: a 61-pixel image at scale 2 is 30 game pixels.
        return image == null ? 0 : image.getWidth() / scale;
    }

    public static int getImageHeight(Image image) {
        return image == null ? 0 : image.getHeight() / scale;
    }

    public final void setColor(int rgb) {
        g.setColor(rgb);
    }

    public final void fillRectScaled(int x, int y, int w, int h) {
        g.fillRect(x * scale, y * scale, w * scale, h * scale);
    }

    public final void setClip(int x, int y, int w, int h) {
        g.setClip(x * scale, y * scale, w * scale, h * scale);
    }

    public final void translate(int x, int y) {
        g.translate(x * scale, y * scale);
    }

    public final int getOriginX() {
        // The translation is kept in screen pixels, so it is divided back to game pixels.
        return g.getTranslateX() / scale;
    }

    public final int getOriginY() {
        return g.getTranslateY() / scale;
    }

    public final void drawImage(Image image, int x, int y, int anchor) {
        if (image != null) {
            g.drawImage(image, x * scale, y * scale, anchor);
        }
    }

    /** A strip whose frames sit side by side from srcX, at the top of the image. */
    public final void drawRegion(Image image, int srcX, int w, int h, int x, int y, int transform, int anchor) {
        // This overload takes x, y before transform and always reads from row 0.
        drawRegion(image, srcX, 0, w, h, transform, x, y, anchor);
    }

    /** As Graphics.drawRegion; a region past the image's edge is cut to fit. */
    public final void drawRegion(Image image, int srcX, int srcY, int w, int h, int transform, int x, int y, int anchor) {
        if (image == null) {
            return;
        }
        srcX *= scale;
        srcY *= scale;
        // Example at scale 2: srcX 10 and w 20 on a 50-pixel-wide image give srcX 20 and w min(40,
        // 30) = 30.
        w = Math.min(w * scale, image.getWidth() - srcX);
        h = Math.min(h * scale, image.getHeight() - srcY);
        // A region that is empty or starts off the image returns, rather than letting
        // Graphics.drawRegion throw IllegalArgumentException.
        if (w <= 0 || h <= 0 || srcX < 0 || srcY < 0) {
            return;
        }
        // Anchor 0 is turned into TOP | LEFT.
        g.drawRegion(image, srcX, srcY, w, h, transform, x * scale, y * scale, anchor == 0 ? Graphics.TOP | Graphics.LEFT : anchor);
    }

    public final void drawString(String s, int x, int y, int anchor) {
        // Only the position scales; the text is drawn at the font's own size.
        g.drawString(s, x * scale, y * scale, anchor);
    }
}
