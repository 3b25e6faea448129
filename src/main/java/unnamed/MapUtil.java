package unnamed;

import javax.microedition.lcdui.Image;

/**
 * The current map: its id and zone, the names of all maps, and its tiles. Tile flags: 2 ground
 * that holds a walker, 4 and 8 the left and right edge of a platform.
 */
public final class MapUtil {
    public static int mapId;
    public static int zoneId;
    public static String[] mapNames = new String[0];
    public static byte tileSize = 24;
    public static int tilesWide;
    public static int tilesHigh;
    public static int pixelWidth;
    public static int[] tiles = new int[0];
    public static int[] flags = new int[0];
    public static Image shadowImage = ImageLoader.load("/mainImage/shadow.png");
    public static Image animImage = ImageLoader.load("/mainImage/water.png");
    // The map's background pieces have a mirrored copy on the other side (from the map data)
    public static boolean mirrored;

    /** Takes a new map: tiles and flags row by row, tilesWide a row. */
    public static void setMap(int id, int wide, int high, int[] tileIds, int[] tileFlags) {
        mapId = id;
        tilesWide = wide;
        tilesHigh = high;
        // Uses tileSize as it is now; a later change to tileSize leaves pixelWidth stale.
        pixelWidth = wide * tileSize;
        // The arrays are kept as given, row by row; arrays shorter than wide * high are tolerated
        // by the lookups.
        tiles = tileIds;
        flags = tileFlags;
    }

    /** The tile id at column col, row row; 0 outside the map. */
    public static int tileAt(int col, int row) {
        // The length test covers a tile array shorter than tilesWide * tilesHigh.
        if (col < 0 || row < 0 || col >= tilesWide || row >= tilesHigh || row * tilesWide + col >= tiles.length) {
            return 0;
        }
        return tiles[row * tilesWide + col];
    }

    /** The flags of the tile under pixel x, y; 0 outside the map. */
    public static int tileFlags(int x, int y) {
        // Division truncates toward zero, so x from -23 to -1 also gives column 0; that is why x
        // and y are tested for negatives rather than col and row.
        int col = x / tileSize;
        int row = y / tileSize;
        if (x < 0 || y < 0 || col >= tilesWide || row >= tilesHigh || row * tilesWide + col >= flags.length) {
            return 0;
        }
        return flags[row * tilesWide + col];
    }

    public static boolean collides(int x, int y, int flag) {
        // flag is a bit mask: true when the tile has any of its bits.
        return (tileFlags(x, y) & flag) != 0;
    }

    public static boolean isMirrored() {
        return mirrored;
    }
}
