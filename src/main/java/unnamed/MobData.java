/*
 * Reads a mob sprite's format and frame size from a key=value text resource and draws one frame
 * from a vertical strip of frames through ScaledGraphics. load pulls the whole resource into a
 * string and passes it to read, while image is filled in from elsewhere. Until image and
 * frameHeight are set, draw shows a plain box instead.
 */
package unnamed;

import java.io.InputStream;

import javax.microedition.lcdui.Image;

/**
 * A mob's sprite: frames stacked in image, frameWidth by frameHeight. The data file is text,
 * "key=value" a line: format, frameWidth, frameHeight.
 */
public final class MobData {
    public Image image;
    public int frameWidth;
    public int frameHeight;
    public int format;

    public final void load(String path) {
        try {
            InputStream in = "".getClass().getResourceAsStream(path);
            StringBuffer text = new StringBuffer();
            int c;
            while ((c = in.read()) != -1) {
                // Each byte becomes one char, so multi-byte UTF-8 text is not decoded.
                text.append((char) c);
            }
            in.close();
            read(text.toString());
        } catch (Exception e) {
            throw new RuntimeException("no mob data at " + path);
        }
    }

    /** Takes the values of a data file's text. */
    public final void read(String text) {
        String[] lines = GameSession.splitString(text, '\n');
        for (int i = 0; i < lines.length; i++) {
            String[] pair = GameSession.splitString(lines[i].trim(), '=');
            // Lines that don't split into exactly two parts are skipped, and unknown keys are
            // ignored.
            if (pair.length == 2) {
                int value = Integer.parseInt(pair[1].trim());
                if (pair[0].equals("format")) {
                    this.format = value;
                } else if (pair[0].equals("frameWidth")) {
                    this.frameWidth = value;
                } else if (pair[0].equals("frameHeight")) {
                    this.frameHeight = value;
                }
            }
        }
    }

    public final void draw(ScaledGraphics g, int frame, int x, int y, int transform, int anchor) {
        if (this.image == null || this.frameHeight == 0) {
            g.setColor(0x993399);
            // The box is centred on x and stands on y, matching the bottom-centre anchor used
            // below.
            g.fillRectScaled(x - this.frameWidth / 2, y - this.frameHeight, this.frameWidth, this.frameHeight);
            return;
        }
        // For example, a 96-tall image with frameHeight 32 holds 3 frames, so frame 4 wraps to 1
        // and srcY becomes 32.
        int count = Math.max(1, ScaledGraphics.getImageHeight(this.image) / this.frameHeight);
        // Transform 1 becomes the mirror transform (2), and 33 is BOTTOM|HCENTER.
        g.drawRegion(this.image, 0, frame % count * this.frameHeight, this.frameWidth, this.frameHeight, transform == 1 ? 2 : 0, x, y, 33);
    }
}
