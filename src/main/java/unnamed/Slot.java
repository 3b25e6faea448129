/*
 * Mutable pair of a byte kind and an int value.
 */
package unnamed;

public final class Slot {
    public byte kind;
    public int value;
}
