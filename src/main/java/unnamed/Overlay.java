package unnamed;

/**
 * A scrolling panel: rows of rowHeight inside x, top, width, height, scrolled by offset. The
 * message list keeps its InfoEntry rows in entries.
 */
public final class Overlay {
    public int offset;
    public int x;
    public int top;
    public int width;
    public int height;
    public int rowHeight;
    public int rows;
    public boolean active;
    public boolean enabled;
    public ObjectList entries = new ObjectList("vEntries");
    public InfoEntry lastEntry;

    public final void setup(int rows, int rowHeight, int x, int top, int width, int height) {
        this.rows = rows;
        this.rowHeight = rowHeight;
        this.x = x;
        this.top = top;
        this.width = width;
        this.height = height;
        // A new layout always scrolls back to the top.
        this.offset = 0;
    }

    public final void add(InfoEntry entry) {
        this.entries.addElement(entry);
        this.lastEntry = entry;
        // rows follows the entry count, replacing the row count setup gave.
        this.rows = this.entries.size();
    }

    /** Counts every entry's timer down; an entry whose timer reaches 0 leaves the list. */
    public final void update() {
        // Walks backwards so removing entry i does not skip the one after it.
        for (int i = this.entries.size() - 1; i >= 0; i--) {
            InfoEntry entry = (InfoEntry) this.entries.elementAt(i);
            // A timer of 0 or less never counts down, so such an entry is never removed here; a
            // timer of 1 leaves on the next update.
            if (entry.timer > 0 && --entry.timer == 0) {
                this.entries.removeElementAt(i);
            }
        }
        this.rows = this.entries.size();
        if (this.entries.size() == 0) {
            this.lastEntry = null;
        }
    }
}
