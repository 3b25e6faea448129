package unnamed;

/**
 * What a kind of mob is: how it moves (0 stands, 4 and 5 fly), how far it roams, how long between
 * attacks, its hp, and its sprite data once loaded.
 */
public final class MobType {
    /**
     * Stays null until loaded; requestLoad asks the server for a missing type.
     */
    public MobData data;
    public int moveType;
    public int range;
    public int attackDelay;
    public long baseHp;
}
