package unnamed;

/**
 * Where the skill book's text box sits and how much of it shows, and its spark sprite.
 */
public final class GameConfig {
    public static int boxX = 10;
    public static int boxY = 40;
    public static int textWidth = 150;
    public static int visibleHeight = 100;
    public static FrameImage effectSprite = new FrameImage(ImageLoader.load("/mainImage/spark.png"), 16, 16);
}
