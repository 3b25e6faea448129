/*
 * Popup keeps text bubbles in one shared static list. Each bubble is laid out around a point with
 * wrapped lines and a box rounded up to multiples of 10, then pushed inside the map's width.
 * drawPopup paints a frame either from filled rectangles with small corner images or from tiled
 * 10x10 image pieces, so loadImages must have run before the frame images are used. updateAll runs
 * once per tick over every popup: it recomputes offScreen, counts down the timer and its callback,
 * and sets visibility for autoHide popups from the player's hoverTarget.
 */
package unnamed;

import javax.microedition.lcdui.Image;
import main.GameMain;

public final class Popup
{
  public static ObjectList popups;
    public int width;
    private int topMargin;
    public String[] lines;
    public int x;
    public int y;
    public int boxWidth;
    public int boxHeight;
    public boolean autoHide;
    /**
     * Ticks counted while an autoHide popup is hidden; it is shown again when this reaches 50.
     */
    private int hideCounter;
    /**
     * Ticks left before onTimeout fires; 0 or less means no countdown.
     */
    private int timer;
    public Callback onTimeout;
    public boolean visible;
    public boolean offScreen;
    private static Image borderImage;
    private static Image portalImage;
    private static Image popupImage;
    private static Image popupImage2;
    
    /**
     * Each image is loaded only while its field is null, so repeated calls cost nothing once
     * loaded.
     */
    public static void loadImages() {
         if (borderImage == null) {
             borderImage = ImageLoader.load("/mainImage/myTexture2dbd3.png");
       }
          if (popupImage == null) {
          popupImage = ImageLoader.load("/mainImage/myTexture2dimgPopup.png");
      }
          if (popupImage2 == null) {
           popupImage2 = ImageLoader.load("/mainImage/myTexture2dimgPopup2.png");
        }
        if (portalImage == null) {
            // When variant is not 1, portalImage stays null and every later call checks again.
            if (ImageLoader.variant == 1) {
                portalImage = ImageLoader.load("/mainImage/portal.png");
                
               }
            
           }
    }
    
    public Popup(final String text, final int x, final int y) {
        this.width = 100;
        this.autoHide = false;
        this.hideCounter = 0;
        this.visible = true;
        this.offScreen = false;
        // Text shorter than 10 characters gets a 60-wide box, but a 128-wide screen always uses
        // 128.
        if (text.length() < 10) {
            this.width = 60;
        }
        if (GameMain.screenWidth==128){
        this.width=128;
     }
        this.topMargin=7;
        this.lines = Font.plain.wrap(text, this.width - 10);
        this.x = x - this.width / 2 - 1;
        // Lifts the box above y by the height of its lines; for example 2 lines give y - 15 + 7 -
        // 24 - 10, that is y - 42.
        this.y = y - 15 + this.topMargin - this.lines.length * 12 - 10;
        this.boxWidth = this.width + 2;
        this.boxHeight = (this.lines.length + 1) * 12 + 1;
        
        // Rounds both sizes up to a multiple of 10, which the 10-pixel tiles in drawPopup expect;
        // width 100 gives boxWidth 102, then 110, and 2 lines give 37, then 40.
        while (this.boxWidth % 10 != 0) {
            ++this.boxWidth;
        }
        while (this.boxHeight % 10 != 0) {
            ++this.boxHeight;
        }
        // A point within the first 24 pixels of the map moves the box right by half its width plus
        // 30, and a point in the last 24 pixels moves it left.
        if (x >= 0 && x <= 24) {
            this.x += this.boxWidth / 2 + 30;
        }
        if (x <= MapUtil.tilesWide * 24 && x >= MapUtil.tilesWide * 24 - 24) {
            this.x -= this.boxWidth / 2 + 6;
        }
        // Steps of 2 keep the box at least 31 from the left edge and 30 short of the map's right
        // end, in that order.
        while (this.x <= 30) {
            this.x += 2;
        }
        while (this.x + this.boxWidth >= MapUtil.tilesWide * 24 - 30) {
            this.x -= 2;
        }
    }
    
    public final void setLines(final String[] lines, final int x, final int y) {
        // Width is the widest line plus 20, measured with Font.plain, rather than a fixed width
        // with wrapping.
        this.width = 0;
        for (int i = 0; i < lines.length; ++i) {
            if (this.width < Font.plain.stringWidth(lines[i])) {
                this.width = Font.plain.stringWidth(lines[i]);
            }
        }
        this.width += 20;
        this.lines = lines;
         this.topMargin = 7;
        this.x = x - this.width / 2 - 1;
        this.y = y - 15 + this.topMargin - this.lines.length * 12 - 10;
        this.boxWidth = this.width + 2;
        // boxHeight is not derived from the new lines; this loop only rounds its current value up
        // to a multiple of 10.
        while (this.boxHeight % 10 != 0) {
            ++this.boxHeight;
        }
        if (x >= 0 && x <= 24) {
            this.x += this.boxWidth / 2 + 30;
        }
        if (x <= MapUtil.tilesWide * 24 && x >= MapUtil.tilesWide * 24 - 24) {
            this.x -= this.boxWidth / 2 + 6;
        }
        while (this.x <= 30) {
            this.x += 2;
        }
        while (this.x + this.boxWidth >= MapUtil.tilesWide * 24 - 30) {
            this.x -= 2;
        }
    }
    
    public static void addPopup(final Popup popup) {
        Popup.popups.addElement(popup);
    }
    
    public static void drawPopup(final ScaledGraphics g, final int x, final int y, final int width, final int height, final int mode, final boolean advanced) {
        // In the plain frame, two black rectangles form a cross-shaped outline, the mode colour
        // fills them 1 pixel inside, and four 7x6 pieces of borderImage cover the corners.
        if (!advanced) {
            g.setColor(0);
            g.fillRectScaled(x + 6, y, width - 14 + 1, height);
            g.fillRectScaled(x, y + 6, width, height - 12 + 1);
            g.setColor(mode);
            g.fillRectScaled(x + 6, y + 1, width - 12, height - 2);
            g.fillRectScaled(x + 1, y + 6, width - 2, height - 12);
            g.drawRegion(Popup.borderImage, 0, 0, 7, 6, 0, x, y, 0);
            g.drawRegion(Popup.borderImage, 0, 0, 7, 6, 2, x + width - 7, y, 0);
            g.drawRegion(Popup.borderImage, 0, 0, 7, 6, 6, x, y + height - 7, 0);
            g.drawRegion(Popup.borderImage, 0, 0, 7, 6, 3, x + width - 7, y + height - 6, 0);
            return;
        }
        // Tiles come from a vertical strip: corners at source y 0, 20, 50 and 70, with top, left,
        // right and bottom edges at 10, 30, 40 and 60.
        final Image image = (mode == 1) ? popupImage2 : popupImage;
        g.drawRegion(image, 0, 0, 10, 10, 0, x, y, 0);
        g.drawRegion(image, 0, 20, 10, 10, 0, x + width - 10, y, 0);
        g.drawRegion(image, 0, 50, 10, 10, 0, x, y + height - 10, 0);
        g.drawRegion(image, 0, 70, 10, 10, 0, x + width - 10, y + height - 10, 0);
        // Edge tile counts round up, so width 110 gives 9 top tiles and width 115 gives 10.
        final int boundsW = ((width - 20) % 10 == 0) ? ((width - 20) / 10) : ((width - 20) / 10 + 1);
        final int boundsH = ((height - 20) % 10 == 0) ? ((height - 20) / 10) : ((height - 20) / 10 + 1);
        for (int i = 0; i < boundsW; ++i) {
            g.drawRegion(image, 0, 10, 10, 10, 0, x + 10 + i * 10, y, 0);
        }
        for (int i = 0; i < boundsH; ++i) {
            g.drawRegion(image, 0, 30, 10, 10, 0, x, y + 10 + i * 10, 0);
        }
        for (int i = 0; i < boundsW; ++i) {
            g.drawRegion(image, 0, 60, 10, 10, 0, x + 10 + i * 10, y + height - 10, 0);
        }
        for (int i = 0; i < boundsH; ++i) {
            g.drawRegion(image, 0, 40, 10, 10, 0, x + width - 10, y + 10 + i * 10, 0);
        }
        // The inner fill is drawn last, over any edge tile that runs into the middle.
        g.setColor((mode == 1) ? 12052656 : 16770503);
        g.fillRectScaled(x + 10, y + 10, width - 20, height - 20);
    }
    
    public final void setTimer(final int t) {
        this.timer = t;
    }
    
    public static void updateAll() {
        for (int i = 0; i < Popup.popups.size(); ++i) {
            final Popup p = (Popup)Popup.popups.elementAt(i);
            // Only one of the two visibility tests applies each tick. A hover target with status 0
            // checks the box against the camera view. Otherwise, the box centre must lie within
            // 100 pixels of the player's posX, and it must overlap the camera vertically.
            if (GameContext.getPlayer().hoverTarget != null && GameContext.getPlayer().hoverTarget.status == 0) {
                if (p.x + p.boxWidth >= Camera.x && p.x <= GameMain.screenWidth + Camera.x && p.y + p.boxHeight >= Camera.y && p.y <= GameMain.screenHeight + Camera.y) {
                    p.offScreen = false;
                }
                else {
                    p.offScreen = true;
                }
            }
            if (GameContext.getPlayer().hoverTarget == null || (GameContext.getPlayer().hoverTarget != null && GameContext.getPlayer().hoverTarget.status != 0)) {
                if (p.x + p.boxWidth / 2 >= GameContext.getPlayer().posX - 100 && p.x + p.boxWidth / 2 <= GameContext.getPlayer().posX + 100 && p.y + p.boxHeight >= Camera.y && p.y <= GameMain.screenHeight + Camera.y) {
                    p.offScreen = false;
                }
                else {
                    p.offScreen = true;
                }
            }
            // The timer is decremented only while positive, so onTimeout fires once, on the tick
            // it reaches 0.
            if (p.timer > 0 && --p.timer == 0 && p.onTimeout != null) {
                p.onTimeout.call();
            }
            if (p.autoHide) {
                if (GameContext.getPlayer().hoverTarget != null) {
                    if (GameContext.getPlayer().hoverTarget.status == 0) {
                        // With an idle hover target, mode 0 and modes 2 to 5 hide the popup, mode
                        // 1 shows it, and any other mode leaves it as it is.
                        if (GameContext.getPlayer().hoverTarget.mode == 0) {
                            p.visible = false;
                        }
                        if (GameContext.getPlayer().hoverTarget.mode == 1) {
                            p.visible = true;
                        }
                        if (GameContext.getPlayer().hoverTarget.mode > 1 && GameContext.getPlayer().hoverTarget.mode < 6) {
                            p.visible = false;
                        }
                    }
                    else if (!p.visible && ++p.hideCounter == 50) {
                        p.visible = true;
                    }
                }
                else if (!p.visible) {
                    // With no hover target, popupsEnabled stays false while the popup is hidden
                    // and returns to true when it reappears.
                    Settings.popupsEnabled = false;
                    if (++p.hideCounter == 50) {
                        p.visible = true;
                        Settings.popupsEnabled = true;
                    }
                }
            }
        }
    }
    
    static {
        // The list is created once per class load, so addPopup and updateAll work before any Popup
        // exists.
        Popup.popups = new ObjectList("vPopups");
        Popup.borderImage = null;
        Popup.portalImage = null;
        Popup.popupImage = null;
        Popup.popupImage2 = null;
    }
}
