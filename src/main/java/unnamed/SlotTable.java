package unnamed;

/**
 * The skill books on sale, by slot.
 */
public final class SlotTable {
    /**
     * Starts as an empty array, so loops over slots need no null check.
     */
    public SkillBook[] slots = new SkillBook[0];
}
