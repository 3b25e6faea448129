package unnamed;

/**
 * An item in the inventory: its place, its template and how many there are.
 */
public final class Item {
    /**
     * The place in the inventory, read apart from template.index, which names the template.
     */
    public int index;
    public int quantity;
    public ItemRecord template;
}
