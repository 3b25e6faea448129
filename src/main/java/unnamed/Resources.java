package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Images shared by the menus.
 */
public final class Resources {
    /**
     * Loaded once, when Resources is first used.
     */
    public static Image markerImage = ImageLoader.load("/mainImage/marker.png");
}
