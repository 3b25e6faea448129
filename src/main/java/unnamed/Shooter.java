package unnamed;

/**
 * A mob's shot at a character: the effect flies to the target and hits it.
 */
public final class Shooter {
    /**
     * From x, y at target; a strong shot (active) uses the bigger effect. A target position of
     * -100 means the target's own.
     */
    public static void fire(int x, int y, boolean active, long targetX, long targetY, GameContext target, int delay) {
        int tx = targetX == -100L ? target.posX : (int) targetX;
        int ty = targetY == -100L ? target.posY : (int) targetY;
        EffectPlayer.play(active ? 131 : 114, x, y, 1);
        EffectPlayer.play(102, tx, ty, 1 + delay / 25);
    }
}
