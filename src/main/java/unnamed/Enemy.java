package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;
import main.GameMain;

/**
 * Enemy entity with animated movement, a ground shadow, an effect-based sprite
 * and an HP bar.
 */
public final class Enemy extends Mob implements Tickable {

    /** Shadow image rendered beneath the enemy. */
    private static Image shadowImage = ImageLoader.load("/mainImage/shadowBig.png");

    /** Static effect mob data shared across enemy instances. */
    private static MobData effectData;

    /** Horizontal position the enemy moves toward. */
    public int targetX;

    /** Vertical position the enemy moves toward. */
    public int targetY;

    /** Vertical position probed downward for solid tiles. */
    private int probeY;

    /** Whether the downward probe is still searching for ground. */
    private boolean falling;

    /** Number of probe steps taken in the current update. */
    private int probeCount;

    /** Whether the shadow image is rendered. */
    private boolean showShadow = true;

    /** Position within the current frame sequence. */
    private int frameIndex;

    /** Current effect frame drawn for this enemy. */
    private int frame;

    /** Characters hit when the attack animation reaches its hit frame. */
    private GameContext[] targets;

    /** Damage dealt to each of {@link #targets} on the hit frame. */
    private long[] damages;

    /** Attack mode selecting the animation used in state 3. */
    private byte attackMode;

    private int[] idleFrames = { 0, 0, 0, 0, 0, 0, 1, 1, 1, 1, 1, 1 };
    private int[] moveFrames = { 0, 0, 0, 2, 2, 2, 3, 3, 3, 4, 4, 4 };
    private int[] attackFrames = { 0, 0, 0, 4, 4, 4, 5, 5, 5, 6, 6, 6 };
    private int[] skillFrames = { 0, 0, 0, 7, 7, 7, 8, 8, 8, 9, 9, 9, 10, 10, 10, 11, 11 };
    static {
        ImageLoader.load("/mainImage/myTexture2dmobHP.png");
    }

    public final void setItem(short itemId) {
        showItem = true;
        this.itemId = itemId;
    }

    public final void clearItem() {
        showItem = false;
    }

    public Enemy(int mobId, short x, short y, long hp, long maxHp) {
        this.mobId = mobId;
        this.posX = x + 20;
        this.posY = y;
        this.targetX = this.posX;
        this.targetY = this.posY;
        this.probeY = this.posY;
        this.maxHp = maxHp;
        this.hp = hp;
        this.typeId = 71;
        this.resetState();
        effectData = new MobData();
        String dataPath = "/x" + ScaledGraphics.scale + "/effectdata/108" + "/data";
        try {
            effectData.load(dataPath);
            effectData.image = ImageLoader.load("/effectdata/108/img.png");
        } catch (Exception e) {
            MobManager.getInstance().requestLoad(this.typeId);
        }

        super.halfWidth = effectData.frameWidth;
        super.halfHeight = effectData.frameHeight;
        this.state = 2;
    }

    /** Advances to the next entry of the given frame sequence, wrapping at its end. */
    public final void nextFrame(int[] frames) {
        frameIndex++;
        if (frameIndex > frames.length - 1) {
            frameIndex = 0;
        }
        frame = frames[frameIndex];
    }

    public final void preUpdate() {
    }

    /**
     * Main per-tick update: probes downward for the ground below the enemy,
     * then dispatches to state-specific logic.
     */
    public final void update() {
        if (!this.isActive()) {
            return;
        }

        Enemy self = this;
        byte tileSize = MapUtil.tileSize;

        // The shadow follows the enemy horizontally; only the probe decides its ground height.
        self.shadowX = self.posX;

        self.probeCount = 0;

        // Probing runs only while probeY is positive and the probe point is not already inside a
        // type-2 collision.
        if ((self.probeY > 0) && !MapUtil.collides(self.shadowX, self.probeY, 2)) {
            {
                // An empty tile below starts the search; a non-empty tile that does not collide
                // resets the probe to the enemy's own position.
                if (MapUtil.tileAt(self.shadowX / tileSize, self.probeY / tileSize) == 0) {
                    self.falling = true;
                } else if ((MapUtil.tileAt(self.shadowX / tileSize,
                                        self.probeY / tileSize) != 0)
                           && (!MapUtil.collides(self.shadowX, self.probeY, 2))) {
                    self.shadowX = self.posX;
                    self.probeY = self.posY;
                    self.falling = false;
                }

                // Step down one tile at a time (at most 10) until a solid tile is hit.
                while (self.falling && (self.probeCount < 10)) {
                    self.probeCount++;
                    self.probeY += 24;

                    if (MapUtil.collides(self.shadowX, self.probeY, 2)) {
                        // Snaps the probe to the top of the 24-pixel row, e.g. 130 becomes 120.
                        if (self.probeY % 24 != 0) {
                            self.probeY -= self.probeY % 24;
                        }
                        break;
                    }
                }
            }
        }

        switch (this.state) {
        case 0: // fall through

        case 1:
            nextFrame(idleFrames);

            // Spawns effect 167 on every fifth tick, within 20 pixels left or right of the enemy
            // and up to 20 pixels above it.
            if (GameMain.frameCount % 5 == 0) {
                EffectPlayer.play(167, MathUtil.randomBetween(this.posX - 20, this.posX + 20),
                                 MathUtil.randomBetween(this.posY - 40 + 20, this.posY - 40 + 40), 1);
            }

            // Moves a quarter of the remaining gap. Integer division stops once the gap is under
            // 4, e.g. a gap of 10 gives steps of 2, 2, 1, 1, 1 and leaves 3.
            if ((posX != targetX) || (posY != targetY)) {
                posX += (targetX - posX) / 4;
                posY += (targetY - posY) / 4;
            }

            break;

        case 2:
            nextFrame(idleFrames);
            if ((posX != targetX) || (posY != targetY)) {
                posX += (targetX - posX) / 4;
                posY += (targetY - posY) / 4;
            }

            break;

        case 3:
            walk();
            break;

        case 5:
            pauseTimer = 0;
            idle();
            break;

        case 6:
            pauseTimer = 0;
            // Gravity adds 1 per tick; landing clamps to probeY and switches to the walking
            // state.
            stateTimer++;
            posY += stateTimer;

            if (posY >= probeY) {
                posY = probeY;
                stateTimer = 0;
                state = 5;
            }

            break;

        case 7:
            break;
        }
    }

    public final void postUpdate() {
    }

    /** Sets the target context and moves next to it when it is close enough. */
    public final void approach(GameContext target) {
        this.target = target;
        stateTimer = 0;
        velocity = 0;
        state = 3;
        frameIndex = 0;
        facing = (target.posX > posX) ? 1 : -1;

        int tx = target.posX;
        int ty = target.posY;

        // Counts as close when within twice the width and twice the height. The enemy is then
        // placed one width beside the target on the side it came from.
        if ((MathUtil.abs(tx - posX) < (super.halfWidth << 1))
                && (MathUtil.abs(ty - posY) < (halfHeight << 1))) {
            if (posX < tx) {
                posX = tx - super.halfWidth;
            } else {
                posX = tx + super.halfWidth;
            }

            cooldown = 0;
        } else {
            cooldown = 1;
        }
    }

    /** Returns {@code true} for type ids 58-65, 67 and 68. */
    final boolean isSpecialType() {
        return ((((typeId >= 58) && (typeId <= 65))
                || ((typeId == 67) || ((typeId == 68)))));
    }

    /**
     * Sets the characters to hit, the damage dealt to them and the attack mode,
     * then switches to the attacking state.
     */
    public final void setAttack(
            GameContext[] targets,
            long[] damages, byte mode) {
        this.targets = targets;
        this.damages = damages;
        attackMode = mode;
        state = 3;
    }

    /** Plays the attack animation for the current mode and hits every target on frame 8. */
    public final void walk() {
        // The last-index check runs before advancing, so the animation wraps to index 0 while
        // returning to state 2.
        if (attackMode == 3) {
            if (frameIndex == (attackFrames.length - 1)) {
                state = 2;
            }

            // targets must be non-empty, and damages must be at least as long as targets.
            facing = (posX < targets[0].posX) ? 1 : -1;
            nextFrame(attackFrames);
            posX += (targets[0].posX - posX) / 4;
            posY += (targets[0].posY - posY) / 4;
            targetX = posX;

            // Index 8 comes up once per pass through the sequence, so each entry is hit once per
            // attack.
            if (frameIndex == 8) {
                for (int i = 0; i < targets.length; i++) {
                    targets[i].takeHit(damages[i], 0L, false, false);
                    EffectPlayer.play(102, targets[i].posX, targets[i].posY, 1);
                }
            }
        }

        if (attackMode == 4) {
            if (frameIndex == (skillFrames.length - 1)) {
                state = 2;
            }

            facing = (posX < targets[0].posX) ? 1 : -1;
            nextFrame(skillFrames);

            if (frameIndex == 8) {
                for (int i = 0; i < targets.length; i++) {
                    targets[i].takeHit(damages[i], 0L, false, false);
                    EffectPlayer.play(102, targets[i].posX, targets[i].posY, 1);
                }
            }
        }
    }

    /**
     * Executes one frame of the walking animation toward {@code targetX},
     * returning to state 2 once the target is reached.
     */
    public final void idle() {
        nextFrame(moveFrames);
        // Steps 2 pixels per tick and snaps once within 1, e.g. a gap of 5 goes 3, 1, then snaps.
        posX += (posX < targetX) ? 2 : -2;
        posY = targetY;
        facing = (posX < targetX) ? 1 : -1;

        if (MathUtil.abs(posX - targetX) <= 1) {
            posX = targetX;
            state = 2;
        }
    }

    /** Returns {@code true} if this enemy is within the visible camera viewport. */
    public final boolean isVisible() {
        // The bottom edge allows 30 extra pixels.
        return ((((posX >= Camera.x)
                  && (posX <= (Camera.x + Camera.width)))
                 && (posY >= Camera.y))
                && (posY <= ((Camera.y + Camera.height) + 30)))
                && (state != 0);
    }

    /** Returns {@code true} unless the enemy is in state 0. */
    public final boolean isActive() {
        if (state != 0) {
            return true;
        }

        return false;
    }

    /** Returns {@code true} if this enemy is attacking or its kind is positive. */
    public final boolean isBusy() {
        if (!isAttacking && (kind <= 0)) {
            return false;
        } else {
            return true;
        }
    }

    /**
     * Renders the shadow, the enemy's MobData frame at the current position
     * and the two-part HP bar above it.
     */
    public final void render(ScaledGraphics g) {
        if (effectData == null) {
            return;
        }

        if (showShadow) {
            if (state != 0) {
                g.drawImage(shadowImage, shadowX, probeY,
                            (Graphics.VCENTER | Graphics.HCENTER));
                // The clip extends the viewport by verticalOffset above and below so the shifted
                // sprite is not cut off.
                g.setClip(Camera.x, Camera.y - GameMain.barOffset,
                          Camera.width, Camera.height + (2 * GameMain.barOffset));
            }
        }

        // Only the sprite is shifted; the offset is undone before the HP bar is drawn.
        g.translate(0, GameMain.barOffset);

        // Mirroring is off when facing right (1) and on otherwise.
        effectData.draw(g, frame, posX, posY,
               ((facing == 1) ? 0 : 1), 2);
        g.translate(0, -GameMain.barOffset);

        {
            int barWidth = ScaledGraphics.getImageWidth(hpBarImage);

            int barHeight = ScaledGraphics.getImageHeight(hpBarImage);

            int x1 = barWidth;

            // The bar is two barWidth halves starting barWidth left of posX, so it is centred on
            // the enemy.
            int x2 = posX - barWidth;
            int y2 = (posY - halfHeight) - 5;

            // The bar has two halves; each half shows up to 50 percent.
            int filled = (((barWidth << 1) * hpPercent) / 100);
            int rest;

            // Example with barWidth 30: at 75 percent filled is 45, so the left half is full and
            // the right shows 15. At 40 percent filled is 24, giving 24 on the left and nothing on
            // the right.
            if (filled > barWidth) {
                rest = filled - barWidth;
                if (rest <= 0) {
                    rest = 0;
                }
            } else {
                x1 = filled;
                rest = 0;
            }

            g.drawImage(GameState.hpBarFrame, x2, y2, (Graphics.TOP | Graphics.LEFT));

            g.drawImage(GameState.hpBarFrame, (x2 + barWidth), y2,
                        (Graphics.TOP | Graphics.LEFT));

            g.drawRegion(hpBarImage, 0, 0, x1, barHeight, 0,
                         x2, y2,
                          (Graphics.TOP | Graphics.LEFT));

            g.drawRegion(hpBarImage, 0, 0, rest, barHeight, 0,
                         (x2 + barWidth), y2,
                          (Graphics.TOP | Graphics.LEFT));
        }
    }

    /** Clears the HP and starts the death reaction. */
    public final void kill() {
        hp = 0L;
        // State 1 counts as dying; the enemy is pushed up by 3 and away from the side it faces.
        state = 1;
        stateTimer = -3;
        velocity = -facing;
        cooldown = 0;
    }

    /** Targets another mob and moves next to it when it is close enough. */
    public final void setTargetMob(Mob other) {
        // Aiming at a mob clears any context target.
        target = null;
        stateTimer = 0;
        velocity = 0;
        state = 3;
        frameIndex = 0;
        facing = (other.posX > this.posX) ? 1 : -1;

        int otherX = other.posX;
        int otherY = other.posY;

        if ((MathUtil.abs(otherX - this.posX) < (super.halfWidth << 1))
                && (MathUtil.abs(otherY - this.posY) < (halfHeight << 1))) {
            if (this.posX < otherX) {
                this.posX = otherX - super.halfWidth;
            } else {
                this.posX = otherX + super.halfWidth;
            }

            cooldown = 0;
        } else {
            cooldown = 1;
        }
    }

    /** Returns the center X coordinate. */
    public final int getX() {
        return this.posX;
    }

    /** Returns the center Y coordinate (40 above the position). */
    public final int getY() {
        // Together with the half height of 40, the box spans from 80 pixels above posY down to
        // posY.
        return this.posY - 40;
    }

    public final int getHalfHeight() {
        return 40;
    }

    public final int getHalfWidth() {
        return 40;
    }

    public final void wake() {
        // Only a walking enemy (state 5) is woken; other states are left untouched.
        if (state == 5) {
            state = 2;
            cooldown = 0;
            velocity = 0;
            stateTimer = 0;
        }
    }

    public final boolean isDying() {
        if (state != 0 && state != 1) {
            return false;
        }

        return true;
    }

    public final void clearEffect() {
        if (super.effectId != 0) {
            super.effectId = 0;
        }
    }

    public final void hold() {
    }

    public final void release() {
    }

    public final void moveTo(short x) {
        this.targetX = x;
        // State 5 walks toward targetX at 2 pixels per tick and keeps posY at targetY.
        state = 5;
    }
}
