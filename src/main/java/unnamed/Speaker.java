package unnamed;

/**
 * Who talks in a dialog box: the icon id of its portrait and its type (5 hands out rewards).
 */
public final class Speaker {
    public int portrait;
    public int type;

    public Speaker(int portrait, int type) {
        this.portrait = portrait;
        this.type = type;
    }
}
