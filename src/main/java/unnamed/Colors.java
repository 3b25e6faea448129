package unnamed;

/**
 * Colours drawn where an icon's art is missing.
 */
public final class Colors {
    public static int portraitTint = 0x886644;
    public static int iconTint = 0x4488cc;
}
