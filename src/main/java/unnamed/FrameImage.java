/*
 * Wraps an image whose animation frames are stacked vertically, each frameWidth by frameHeight,
 * and draws one frame by index. Sizes come either from an EffectAnim.frameInfo row or from the
 * caller. If the image is null, every field stays at its default and draw does nothing.
 */
package unnamed;

import javax.microedition.lcdui.Image;

public final class FrameImage
{
    public Image image;

    public int frameWidth;

    public int frameHeight;

    public int frameCount;

    public FrameImage(int idframeImage)
    {
        Image image;
        if ((image = EffectAnim.getImage(idframeImage)) != null)
        {
            this.image = image;
            this.frameWidth = EffectAnim.frameInfo[idframeImage][0];
            // A frameInfo row holds width, total height and frame count. For example, a height of
            // 96 with 4 frames gives 24-pixel frames.
            this.frameHeight = EffectAnim.frameInfo[idframeImage][1] / EffectAnim.frameInfo[idframeImage][2];
            this.frameCount = EffectAnim.frameInfo[idframeImage][2];
        }
    }

    public FrameImage(Image imgSource, int framewidth, int frameheight)
    {
        if (imgSource != null)
        {
            this.image = imgSource;
            this.frameWidth = framewidth;
            this.frameHeight = frameheight;
            // A source image shorter than one frame gives 0 here, which is then raised to 1.
            this.frameCount = imgSource.getHeight() / frameheight;
            if (this.frameCount <= 0)
                this.frameCount = 1;
        }
    }

    public final void draw(int frame, int x1, int y1, int transform, int anchor, ScaledGraphics g)
    {
        try
        {
            if (this.image == null)
                return;
            // frames past the last one draw the last one; any exception while drawing is
            // swallowed
            if (frame >= this.frameCount)
                frame = this.frameCount - 1;
            // Frame n starts at y = n * frameHeight. With 24-pixel frames, frame 2 reads rows 48
            // to 71.
            g.drawRegion(this.image, 0, frame * this.frameHeight, this.frameWidth, this.frameHeight, transform, x1, y1, anchor);
        }
        catch (Exception ex)
        {
        }
    }
}
