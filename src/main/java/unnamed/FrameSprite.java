/*
 * Draws an image either whole or as one frame of a horizontal strip. The second constructor
 * argument is ignored. Each draw bumps an internal counter whenever the global frame count is a
 * multiple of 1000.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FrameSprite {
    public Image image;
    private int frameCount;

    public FrameSprite(Image image, int unused) {
        this.image = image;
        this.frameCount = 0;
    }

    public final void draw(ScaledGraphics graphics, int x, int y, int transform, int anchor) {
        if (this.image != null) {
            graphics.drawRegion(this.image, 0, ScaledGraphics.getImageWidth(this.image), ScaledGraphics.getImageHeight(this.image), x, y, transform, anchor);
            if (main.GameMain.frameCount % 1000 == 0) {
                ++this.frameCount;
            }

        }
    }

    /**
     * The frame is taken at source offset frame*frameWidth, e.g. frame 2 of 16 px frames starts at
     * 32; images 1 px wide are not drawn.
     */
    public final void draw(ScaledGraphics graphics, int x, int frame, int y, int transform, int frameWidth, int frameHeight, int anchor) {
        if (ScaledGraphics.getImageWidth(this.image) != 1) {
            graphics.drawRegion(this.image, frame * frameWidth, frameWidth, frameHeight, x, y, transform, anchor);
            if (main.GameMain.frameCount % 1000 == 0) {
                ++this.frameCount;
            }

        }
    }
}
