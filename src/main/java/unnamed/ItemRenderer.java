package unnamed;

import javax.microedition.lcdui.Image;

/**
 * Draws icons by id from /icon/<id>.png; an icon that is not bundled shows as a small square.
 */
public final class ItemRenderer {
    private static ObjectTable icons = new ObjectTable();

    private static Image icon(int id) {
        String key = String.valueOf(id);
        Object image = icons.get(key);
        if (image == null) {
            image = ImageLoader.load("/icon/" + id + ".png");
            // A missing icon is cached as its key string, so the jar is searched only once per id;
            // the line below turns that marker back into null.
            icons.put(key, image == null ? (Object) key : image);
        }
        return image instanceof Image ? (Image) image : null;
    }

    public static void drawImage(ScaledGraphics g, int id, int x, int y, int transform, int anchor) {
        Image image = icon(id);
        if (image != null) {
            g.drawRegion(image, 0, 0, ScaledGraphics.getImageWidth(image), ScaledGraphics.getImageHeight(image), transform, x, y, anchor);
        }
    }

    /** The icon, or a 12 px square of tint where it is missing, centred on x, y. */
    public static void drawIcon(ScaledGraphics g, int id, int x, int y, int transform, int tint) {
        Image image = icon(id);
        if (image != null) {
            // Anchor 3 is HCENTER | VCENTER, centring the icon on x, y like the fallback square.
            drawImage(g, id, x, y, transform, 3);
        } else {
            g.setColor(tint);
            // The square spans x - 6 to x + 6 and y - 6 to y + 6.
            g.fillRectScaled(x - 6, y - 6, 12, 12);
        }
    }
}
