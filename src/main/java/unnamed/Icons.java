package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Reward slot images of the dialog box.
 */
public final class Icons {
    /**
     * Each stays null when its image is missing from the jar.
     */
    public static Image emptySlot = ImageLoader.load("/mainImage/slotEmpty.png");
    public static Image filledSlot = ImageLoader.load("/mainImage/slotFilled.png");
    public static Image bonusSlot = ImageLoader.load("/mainImage/slotBonus.png");
}
