/*
 * Draws one map decoration from the shared imageCache, keyed by the string form of effectId.
 * render chooses parallax offsets from the effect id and state, culls against the camera view, and
 * adds an animated strip for id 11. On mirrored maps it also draws a horizontally flipped copy at
 * the mirrored x. clearCaches empties the cache and both key lists together.
 */
package unnamed;

import javax.microedition.lcdui.Image;

import main.GameMain;

public final class ItemSprite
{
    public int offsetX;

    public int baseX;

    public int baseY;

    public int innerX;

    public int innerY;

    public byte effectState;

    public int[] frameTable;

    public int[] frameSizes;

    public short effectId;

    public int frameIndex;

    public static ObjectTable imageCache = new ObjectTable();

    public static ObjectList newsKeys = new ObjectList("vKeyNews");

    public static ObjectList lastKeys = new ObjectList("vKeyLast");

    public static byte[] dataBuffer;

    private int drawOffsetX = 0;

    /**
     * These offsets keep their last value between calls, because they are set only when one of the
     * cases in render applies.
     */
    private int drawOffsetY = 0;

    // ids drawn with a reduced camera offset
    private static int[] specialIds = { 
        79, 80, 81, 85, 86, 90, 91, 92, 99, 100, 
        101, 102, 103, 104, 105, 106, 107, 108
    };

    public static void clearCaches()
    {
        imageCache.clear();
        newsKeys.removeAllElements();
        lastKeys.removeAllElements();
    }

    /**
     * Linear search comparing each key with equals.
     */
    public static boolean hasNewsKey(String s)
    {
        for (int i = 0; i < newsKeys.size(); i++)
            if (((String) newsKeys.elementAt(i)).equals(s))
                return true;
        return false;
    }

    public final void render(ScaledGraphics g)
    {
        Image skinImage = null;
        if (!GameContext.spritesHidden)
        {
            // For id 279 the camera is updated first, so its position is read after that update.
            if (this.effectId == 279)
                Camera.update();
            int screenOffsetX = Camera.x;
            int screenOffsetY = Camera.y;
            // Without a cached image nothing is drawn, and id 96 returns even when an image is
            // cached.
            if ((skinImage = (Image) imageCache.get(String.valueOf(this.effectId))) != null)
            {
                if (this.effectId == 96)
                    return;
                // State 4 moves at half camera speed; camera x 400 gives -200 + 100 = -100. The
                // checks below can override this: ids 28 and 67 to 70 in state 3 use a third plus
                // 200.
                if (this.effectState == 4)
                    this.drawOffsetX = -screenOffsetX / 2 + 100;
                if (this.effectId == 28 && this.effectState == 3)
                    this.drawOffsetX = -screenOffsetX / 3 + 200;
                if ((this.effectId == 67 || this.effectId == 68 || this.effectId == 69 || this.effectId == 70) && this.effectState == 3)
                    this.drawOffsetX = -screenOffsetX / 3 + 200;
                boolean isSpecial = false;
                for (int j = 0; j < specialIds.length; j++)
                {
                    if (this.effectId == specialIds[j])
                    {
                        isSpecial = true;
                        break;
                    }
                }
                // Listed ids below state 4 use a sixteenth horizontally and a thirty-second
                // vertically. Camera 320, 64 gives offsets -20 + 50 = 30 and 2 - 15 = -13.
                if (isSpecial && this.effectState < 4)
                {
                    this.drawOffsetX = -(screenOffsetX >> 4) + 50;
                    this.drawOffsetY = (screenOffsetY >> 5) - 15;
                }
                int skinX = this.baseX + this.innerX + this.drawOffsetX;
                int skinY = this.baseY + this.innerY + this.drawOffsetY;
                // Drawn only when part of the offset image rectangle overlaps the screen-sized
                // view at the camera position.
                if (this.baseX + this.innerX + skinImage.getWidth() + this.drawOffsetX >= screenOffsetX && this.baseX + this.innerX + this.drawOffsetX <= screenOffsetX + GameMain.screenWidth && this.baseY + this.innerY + this.drawOffsetY + skinImage.getHeight() >= screenOffsetY && this.baseY + this.innerY + this.drawOffsetY <= screenOffsetY + GameMain.screenHeight)
                {
                    // frameIndex is passed as the transform argument.
                    g.drawRegion(skinImage, 0, 0, ScaledGraphics.getImageWidth(skinImage), ScaledGraphics.getImageHeight(skinImage), this.frameIndex, this.baseX + this.innerX + this.drawOffsetX, this.baseY + this.innerY + this.drawOffsetY, 0);
                    if (this.effectId == 11 && MapUtil.mapId != 122)
                    {
                        // two animated 24x24 tiles below the sprite
                        g.setClip(skinX, skinY + 24, 48, 14);
                        for (int i = 0; i < 2; i++)
                        {
                            // frameCount % 8 >> 2 is 0 for remainders 0 to 3 and 1 for 4 to 7, so
                            // the source row switches between 0 and 24 every four frames. The
                            // 14-pixel clip shows only the top of each tile.
                            g.drawRegion(MapUtil.animImage, 0, (GameMain.frameCount % 8 >> 2) * 24, 24, 24, 0, skinX + i * 24, skinY + 24, 0);
                        }
                        g.setClip(Camera.x, Camera.y, Camera.width, Camera.height);
                    }
                }
                // mirrored copy on the opposite side of the map
                if (MapUtil.isMirrored() && this.effectId > 137 && this.effectId != 156 && this.effectId != 159 && this.effectId != 157 && this.effectId != 165 && this.effectId != 167 && this.effectId != 168 && this.effectId != 169 && this.effectId != 170 && this.effectId != 238 && MapUtil.pixelWidth - (this.baseX + this.innerX + this.drawOffsetX) >= screenOffsetX && MapUtil.pixelWidth - (this.baseX + this.innerX + this.drawOffsetX + skinImage.getWidth()) <= screenOffsetX + GameMain.screenWidth && this.baseY + this.innerY + this.drawOffsetY + skinImage.getHeight() >= screenOffsetY && this.baseY + this.innerY + this.drawOffsetY <= screenOffsetY + GameMain.screenHeight && (this.effectId < 241 || this.effectId >= 266))
                    g.drawRegion(skinImage, 0, 0, ScaledGraphics.getImageWidth(skinImage), ScaledGraphics.getImageHeight(skinImage), 2, MapUtil.pixelWidth - (this.baseX + this.innerX + this.drawOffsetX) - ScaledGraphics.getImageWidth(skinImage), this.baseY + this.innerY + this.drawOffsetY, 0);
                return;
            }
        }
    }
}
