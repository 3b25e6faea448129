package unnamed;

/**
 * An item lying on the map: id on the map, template, the character it belongs to (-1 anyone),
 * position.
 */
public final class Monster {
    public int id;
    public ItemRecord info;
    public int mapId;
    public int x;
    public int y;
}
