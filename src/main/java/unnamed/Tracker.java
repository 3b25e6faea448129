/*
 * follow is called each frame. It re-reads the target point from targetMob, or else targetChar,
 * and moves drawX and drawY toward it using fixed-point momentum. It ends the shot on a hit, when
 * pending runs out, or when no target is left; ending clears actor.tracker and calls
 * actor.onTrackEnd. draw picks the icon and transform from the direction still to travel.
 */
package unnamed;

public final class Tracker
{
    public int drawX;

    public int drawY;

    private int targetX;

    private int targetY;

    private int accelX;

    private int accelY;

    private int momentumX;

    private int momentumY;

    private GameContext actor;

    public int pending;

    private ImageSet sprite;

    /**
     * Maps a direction sector (0 to 15) to the index in sprite.ids.
     */
    private static byte[] directionMap = { 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0, 1, 2, 1, 0 };

    /**
     * Sector i spans angleBounds[i] to angleBounds[i + 1]. The last span, 345 to 370, is folded
     * back to sector 0 in draw.
     */
    private static int[] angleBounds = { 0, 15, 37, 52, 75, 105, 127, 142, 165, 195, 217, 232, 255, 285, 307, 322, 345, 370 };

    /**
     * Transform passed to drawImage for each sector.
     */
    private static int[] frameMap = { 0, 0, 0, 7, 6, 6, 6, 2, 2, 3, 3, 4, 5, 5, 5, 1 };

    /**
     * A shot of actor's that starts at x, y and homes in on actor's targetMob or targetChar,
     * drawn with one of sprite's icons by direction; it gives up after pending frames.
     */
    public Tracker(GameContext actor, ImageSet sprite, int x, int y, int pending)
    {
        this.actor = actor;
        this.sprite = sprite;
        this.drawX = x;
        this.drawY = y;
        this.pending = pending;
    }

    // eases toward the target; resets once it is reached or the target is gone
    public final void follow()
    {
        if (this.actor.targetMob != null || this.actor.targetChar != null)
        {
            int left = 0;
            int top = 0;
            int right = 0;
            int bottom = 0;
            if (this.actor.targetMob != null)
            {
                this.targetX = this.actor.targetMob.posX;
                // Aims above the target position by a quarter of its half height.
                this.targetY = this.actor.targetMob.posY - this.actor.targetMob.halfHeight / 4;
            }
            else if (this.actor.targetChar != null)
            {
                this.targetX = this.actor.targetChar.posX;
                this.targetY = this.actor.targetChar.posY - this.actor.targetChar.height / 4;
            }
            int distx = this.targetX - this.drawX;
            int disty = this.targetY - this.drawY;
            // push is the right shift applied to momentum: 4 divides by 16, 3 by 8.
            int push = 4;
            if (distx + disty < 60)
                push = 3;
            else if (distx + disty < 30)
                push = 2;
            if (this.drawX != this.targetX)
            {
                // Within 4 pixels the position snaps onto the target.
                if (distx > 0 && distx < 5)
                    this.drawX = this.targetX;
                else if (distx < 0 && distx > -5)
                    this.drawX = this.targetX;
                else
                {
                    // Example with distx 40 and disty 0, so the sum is under 60 and push is 3:
                    // accel 160 and step 160 >> 3 = 20. The & 15 then keeps only the low four bits
                    // of momentum as carry, here 0.
                    this.accelX = this.targetX - this.drawX << 2;
                    this.momentumX += this.accelX;
                    this.drawX += this.momentumX >> push;
                    this.momentumX &= 15;
                }

            }
            if (this.drawY != this.targetY)
            {
                if (disty > 0 && disty < 5)
                    this.drawY = this.targetY;
                else if (disty < 0 && disty > -5)
                    this.drawY = this.targetY;
                else
                {
                    this.accelY = this.targetY - this.drawY << 2;
                    this.momentumY += this.accelY;
                    this.drawY += this.momentumY >> push;
                    this.momentumY &= 15;
                }

            }
            if (this.actor.targetMob != null)
            {
                // The hit box is a quarter of the target's size around the aim point.
                left = this.targetX - this.actor.targetMob.halfWidth / 4;
                right = this.targetX + this.actor.targetMob.halfWidth / 4;
                top = this.targetY - this.actor.targetMob.halfHeight / 4;
                bottom = this.targetY + this.actor.targetMob.halfHeight / 4;
            }
            else if (this.actor.targetChar != null)
            {
                left = this.targetX - this.actor.targetChar.width / 4;
                right = this.targetX + this.actor.targetChar.width / 4;
                top = this.targetY - this.actor.targetChar.height / 4;
                bottom = this.targetY + this.actor.targetChar.height / 4;
            }
            // A shot created with pending 0 ends on its first call. A negative pending is never
            // decremented and never forces an end.
            if (this.pending > 0)
                this.pending--;
            // Tracking continues only while time remains and the point lies outside the hit box.
            if (this.pending != 0 && (this.drawX < left || this.drawX > right || this.drawY < top || this.drawY > bottom))
                return;
        }
        // Every motion value is zeroed before onTrackEnd runs.
        this.actor.tracker = null;
        this.momentumY = 0;
        this.momentumX = 0;
        this.accelY = 0;
        this.accelX = 0;
        this.targetY = 0;
        this.targetX = 0;
        this.drawY = 0;
        this.drawX = 0;
        this.actor.onTrackEnd();
    }

    public final void draw(ScaledGraphics g)
    {
        // dy is negated so that upward is positive. An angle on a shared bound takes the lower
        // sector, and an angle outside every span leaves sector 0.
        int angle = MathUtil.angle(this.targetX - this.drawX, -(this.targetY - this.drawY));
        int miniDegree = 0;
        for (int i = 0; i < Tracker.angleBounds.length - 1; i++)
            if (angle >= Tracker.angleBounds[i] && angle <= Tracker.angleBounds[i + 1])
            {
                miniDegree = i >= 16 ? 0 : i;
                break;
            }

        // Anchor 3 is passed to drawImage.
        ItemRenderer.drawImage(g, this.sprite.ids[directionMap[miniDegree]], this.drawX, this.drawY, frameMap[miniDegree], 3);
    }
}
