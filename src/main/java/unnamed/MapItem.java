package unnamed;

/**
 * An item lying on the map: id on the map, template, the character it belongs to (-1 anyone),
 * position.
 */
public final class MapItem {
    /**
     * The id ITEM_REMOVED matches against.
     */
    public int id;
    public ItemRecord info;
    public int ownerId;
    public int x;
    public int y;
}
