package unnamed;

import main.GameMain;

/**
 * Draws up to three soft buttons along the bottom edge: left, centre and right. A button placed by
 * its screen (x or y not 0) keeps its place.
 */
public final class ButtonRenderer {
    public static void drawButtons(ScaledGraphics g, MenuButton left, MenuButton center, MenuButton right) {
        int y = GameMain.screenHeight - BaseScreen.defaultButtonHeight - 2;
        draw(g, left, 2, y);
        draw(g, center, (GameMain.screenWidth - BaseScreen.defaultButtonWidth) / 2, y);
        draw(g, right, GameMain.screenWidth - BaseScreen.defaultButtonWidth - 2, y);
    }

    private static void draw(ScaledGraphics g, MenuButton button, int x, int y) {
        if (button == null) {
            return;
        }
        if (button.x == 0 && button.y == 0) {
            button.x = x;
            button.y = y;
        }
        button.render(g);
    }
}
