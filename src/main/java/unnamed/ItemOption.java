package unnamed;

/**
 * An option of the list the server offers: id, name, price in either unit, and the parts it
 * shows on the character.
 */
public final class ItemOption {
    /**
     * Cleared and refilled by each option list the server sends.
     */
    public static ObjectList options = new ObjectList("vOptions");

    public int id;
    public String name;
    public int amount;
    public int altAmount;
    /**
     * Null rather than empty when the option has no parts.
     */
    public short[] partIds;
}
