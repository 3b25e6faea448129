package unnamed;

import javax.microedition.lcdui.Image;

/**
 * An effect played at a point: the frames of /Effect/<id>.png, one after another, loops times.
 * frameInfo[id] holds width, total height and frame count of an effect's image.
 */
public final class EffectAnim {
    public static int[][] frameInfo = new int[256][];
    private static ObjectTable images = new ObjectTable();

    public boolean finished;
    private FrameImage frames;
    private int x;
    private int y;
    private int loops;
    private int frame;
    private Mob follow;

    public EffectAnim(int id, int x, int y, int loops) {
        this.frames = new FrameImage(id);
        this.x = x;
        this.y = y;
        this.loops = loops <= 0 ? 1 : loops;
    }

    public EffectAnim(int id, Mob mob) {
        this(id, mob.posX, mob.posY - mob.halfHeight / 2, 1);
        this.follow = mob;
    }

    /**
     * The image of effect id, whose frames are stacked square cells; null when not bundled.
     */
    public static Image getImage(int id) {
        if (id < 0 || id >= frameInfo.length) {
            return null;
        }
        String key = String.valueOf(id);
        Image image = (Image) images.get(key);
        if (image == null) {
            image = ImageLoader.load("/Effect/" + id + ".png");
            if (image == null) {
                return null;
            }
            images.put(key, image);
            int w = image.getWidth();
            frameInfo[id] = new int[] { w, image.getHeight(), Math.max(1, image.getHeight() / Math.max(1, w)) };
        }
        return image;
    }

    public final void moveTo(int x, int y) {
        this.x = x;
        this.y = y;
    }

    public final void update() {
        if (this.follow != null) {
            this.x = this.follow.posX;
            this.y = this.follow.posY - this.follow.halfHeight / 2;
        }
        this.frame++;
        if (this.frame >= Math.max(this.frames.frameCount, 4)) {
            this.frame = 0;
            if (--this.loops <= 0) {
                this.finished = true;
            }
        }
    }

    public final void draw(ScaledGraphics g) {
        if (this.frames.image != null) {
            this.frames.draw(this.frame, this.x, this.y, 0, 3, g);
        } else {
            g.setColor(0xffffff);
            g.fillRectScaled(this.x - 2 - this.frame, this.y - 2 - this.frame, 4 + 2 * this.frame, 4 + 2 * this.frame);
        }
    }
}
