/*
 * Holds background-effect counters and a list as statics behind no-op lifecycle methods, with
 * isActive always reporting false.
 */
package unnamed;

public final class EffectUtil
{
	public static ObjectList bgEffect = new ObjectList("vBG Effect");
	public static boolean flagEnabled = false;
	public static int effectCount = 0;
	public static int effectLevel = 0;

	public static void init() {
	}
	
	public static void release() {
	}
	
	public static void reset() {
	}

    public static boolean isActive() {
        return false; 
    }
}
