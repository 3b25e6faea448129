/*
 * Keeps one shared list of effects. Callers add effects, remove them by id and update all of them
 * each tick. Effects on layer 2 and on layer 4 are drawn in two separate passes.
 */
package unnamed;

public final class EffectManager {
    public static ObjectList effects = new ObjectList("vEff");

    public static void addEffect(EffectInfo effect) {
        effects.addElement(effect);
    }

    public static void removeEffectById(int id) {
        // Only the first effect with the given id is removed; an unknown id does nothing.
        if (findEffect(id) != null) {
            effects.removeElement(findEffect(id));
        }

    }

    private static EffectInfo findEffect(int id) {
        for (int index = 0; index < effects.size(); ++index) {
            EffectInfo effect;
            if ((effect = (EffectInfo) effects.elementAt(index)).id == id) {
                return effect;
            }
        }

        return null;
    }

    /**
     * Effects on any other layer are drawn by neither pass.
     */
    public static void renderLayer2(ScaledGraphics graphics) {
        for (int index = 0; index < effects.size(); ++index) {
            if (((EffectInfo) effects.elementAt(index)).layer == 2) {
                ((EffectInfo) effects.elementAt(index)).render(graphics);
            }
        }

    }

    public static void renderLayer4(ScaledGraphics graphics) {
        for (int index = 0; index < effects.size(); ++index) {
            if (((EffectInfo) effects.elementAt(index)).layer == 4) {
                ((EffectInfo) effects.elementAt(index)).render(graphics);
            }
        }

    }

    public static void updateAll() {
        for (int index = 0; index < effects.size(); ++index) {
            ((EffectInfo) effects.elementAt(index)).update();
        }

    }
}
