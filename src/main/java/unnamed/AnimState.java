/*
 * Holds the position, size, timing and frame-sequence values of one animation. setFrames replaces
 * the sequence, and draw plays an effect at this object's height and at a vertical position that
 * bobs by one pixel.
 */
package unnamed;

import main.GameMain;

public final class AnimState
{
    public short kind;

    public int tick;

    public int width;

    public int height;

    public int originX;

    public int originY;

    public int offsetX;

    public int offsetY;

    public int speed;

    public int seed;

    public int angle;

    public int frameIndex;

    public int frameCount;

    public int loopCount;

    int[] frameOrder;

    int phase;

    public final void setFrames(int frameIndex, int[] frameOrder, int frameCount, int loopCount)
    {
        // A frameIndex of zero or less leaves all four values unchanged.
        if (frameIndex > 0)
        {
            this.frameIndex = frameIndex;
            this.frameOrder = frameOrder;
            this.frameCount = frameCount;
            this.loopCount = loopCount;
        }
    }

    public AnimState()
    {
        this.frameIndex = -1;
        this.frameCount = 0;
        this.loopCount = 0;
        // The default order 0, 1, 2, 1 steps forward and back over three frames.
        this.frameOrder = new int[] { 0, 1, 2, 1 };
        this.seed = MathUtil.randomBetween(0, 3);
    }

    public final void draw()
    {
        // GameMain.frameCount % 10 > 5 holds for remainders 6 to 9, so y is originY + 4 for four
        // frames in every ten and originY + 3 otherwise.
        EffectPlayer.play(60, this.height, this.originY + 3 + (GameMain.frameCount % 10 > 5 ? 1 : 0), 1);
    }
}
