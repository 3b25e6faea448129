package unnamed;

/**
 * A mob's shot at a character: the effect flies to the target and hits it.
 */
public final class Shooter {
    /**
     * From x, y at target, which takes damage hp and mpDamage mp; -100 is a shot that only
     * shows. A strong shot (active) uses the bigger effect; a longer delay plays the hit longer.
     */
    public static void fire(int x, int y, boolean active, long damage, long mpDamage, GameContext target, int delay) {
        EffectPlayer.play(active ? 131 : 114, x, y, 1);
        // The hit effect's last argument grows by one per 25 of delay: delay 60 gives 1 + 2 = 3.
        EffectPlayer.play(102, target.posX, target.posY, 1 + delay / 25);
        if (damage != -100L) {
            // An mpDamage of -100 means no mp damage and is passed as 0.
            target.takeHit(damage, mpDamage == -100L ? 0 : mpDamage, false, true);
        }
    }
}
