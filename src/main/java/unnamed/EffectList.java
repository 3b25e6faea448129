/*
 * Keeps three static layers of EffectAnim objects. updateAll updates every effect and drops the
 * finished ones, going from high to mid to low, and drawAll draws the unfinished effects of one
 * list. Outside code reaches the low and mid lists only through their add methods.
 */
package unnamed;

public final class EffectList extends ObjectList
{
    private static EffectList lowList = new EffectList("low");

    private static EffectList midList = new EffectList("mid");

    public static EffectList highList = new EffectList("hi");

    private void removeFinished()
    {
        // Walking backward means removeElementAt shifts only elements already visited, so no entry
        // is skipped.
        for (int i = this.size() - 1; i >= 0; i--)
        {
            EffectAnim effect;
            if ((effect = (EffectAnim) this.elementAt(i)) != null)
            {
                effect.update();
                if (effect.finished)
                    this.removeElementAt(i);
            }
        }
    }

    public static void updateAll()
    {
        highList.removeFinished();
        midList.removeFinished();
        lowList.removeFinished();
    }

    public final void drawAll(ScaledGraphics g)
    {
        for (int i = 0; i < this.size(); i++)
        {
            EffectAnim e;
            // Null entries are skipped, and an effect marked finished since the last update is not
            // drawn.
            if ((e = (EffectAnim) this.elementAt(i)) != null && !e.finished)
                e.draw(g);
        }
    }

    public static void addHigh(EffectAnim effect)
    {
        highList.addElement(effect);
    }

    public static void addMid(EffectAnim effect)
    {
        midList.addElement(effect);
    }

    public static void addLow(EffectAnim effect)
    {
        lowList.addElement(effect);
    }

    private EffectList(String s)
    {
        super(s);
    }
}
