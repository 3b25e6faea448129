/*
 * Points at one entry of a slot table, and getCost returns that entry's cost.
 */
package unnamed;

public final class ItemSlot {
	public int slotIndex;
	public Mob owner;
	public GameContext context;
	public SlotTable table;
	public boolean selected;
	
	public final int getCost() {
		return table.slots[slotIndex].cost;
	}
}
