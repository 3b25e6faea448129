/*
 * Base type for effects that update and draw themselves, with shared static ObjectLists, each
 * created under its own name string.
 */
package unnamed;

public abstract class Effect
{
    public abstract void update();

    public abstract void draw(ScaledGraphics draw);

    public static ObjectList effect3List = new ObjectList("vEffect3");

    public static ObjectList effect2List = new ObjectList("vEffect2");

    public static ObjectList removeEffect2List = new ObjectList("vRemoveEff2");

    public static ObjectList effect2OutList = new ObjectList("vEffect2Out");

    public static ObjectList animateList = new ObjectList("vAnimate");

    public static ObjectList effectFeetList = new ObjectList("vEffectFeet");
}
