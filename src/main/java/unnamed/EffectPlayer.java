package unnamed;

/**
 * Starts effects: at a point, on a mob, or on a character.
 */
public final class EffectPlayer {
    public static void play(int id, int x, int y, int loops) {
        EffectList.addHigh(new EffectAnim(id, x, y, loops));
    }

    public static void play(int id, Mob mob) {
        EffectList.addHigh(new EffectAnim(id, mob));
    }

    public static void play(int id, GameContext character, int loops) {
        play(id, character.posX, character.posY - character.height / 2, loops);
    }
}
