package unnamed;

import main.GameMain;

/**
 * The part of the map on screen: x and y in map pixels, width and height of the screen. update
 * centres it on the player, kept inside the map.
 */
public final class Camera {
    public static int x;
    public static int y;
    public static int width = 176;
    public static int height = 176;

    public static void update() {
        width = GameMain.screenWidth;
        height = GameMain.screenHeight;
        GameContext player = GameContext.getPlayer();
        x = clamp(player.posX - width / 2, MapUtil.pixelWidth - width);
        y = clamp(player.posY - height / 2, MapUtil.tilesHigh * MapUtil.tileSize - height);
    }

    private static int clamp(int value, int max) {
        if (value > max) {
            value = max;
        }
        return value < 0 ? 0 : value;
    }
}
