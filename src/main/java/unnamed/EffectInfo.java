package unnamed;

/**
 * An effect that stays in EffectManager's list under its id while it plays, drawn on its layer
 * (2 under the characters' names, 4 above).
 */
public final class EffectInfo {
    public int id;
    public int layer;
    private EffectAnim anim;
    private int x;
    private int y;
    private int ticks;
    private int rise;
    private int count;

    /**
     * Effect id at x, y, played loops times, rising rise px every ticks frames; drawn over the
     * characters (layer 4). It leaves the list when it is done.
     */
    public EffectInfo(int id, int x, int y, int ticks, int loops, int rise) {
        this.id = id;
        this.layer = 4;
        this.x = x;
        this.y = y;
        this.ticks = ticks <= 0 ? 1 : ticks;
        this.rise = rise;
        this.anim = new EffectAnim(id, x, y, loops);
    }

    public final void update() {
        if (++this.count % this.ticks == 0) {
            this.y -= this.rise;
            this.anim.moveTo(this.x, this.y);
            this.anim.update();
        }
        if (this.anim.finished) {
            EffectManager.effects.removeElement(this);
        }
    }

    public final void render(ScaledGraphics g) {
        this.anim.draw(g);
    }
}
