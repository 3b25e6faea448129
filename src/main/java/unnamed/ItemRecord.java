/*
 * Plain item record whose slot starts at -1, with typeName mapping item types to localized labels.
 */
package unnamed;

public final class ItemRecord {
    public int index;
    public short slot;
    public String name;
    public String iconPath;
    public String flavorText;
    public short count;
    public byte kind;
    public short level;
    public int durability;
    public int weight;
    public int price;
    public short rarity;
    public int sellPrice;
    // The status an item of this kind turns on while it works (StatusCheck)
    public int statusKey;

    public ItemRecord() {
        this.slot = -1;
    }

    /**
     * Types 0, 1 and 2 map to the equip, use and etc labels; any other value yields the empty
     * string.
     */
    public static String typeName(int type) {
        if (type == 0) {
            return Strings.typeEquip;
        } else if (type == 1) {
            return Strings.typeUse;
        } else {
            return type == 2 ? Strings.typeEtc : "";
        }
    }
}
