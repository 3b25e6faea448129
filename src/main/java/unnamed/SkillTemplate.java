package unnamed;

/**
 * What a skill is: its id, name, kind (1 costs a percentage of max mp, 2 costs 1 mp, others a
 * fixed mp), mp cost, cooldown, and the level a skill book lists it under.
 */
public final class SkillTemplate {
    public int id;
    public byte kind;
    /**
     * Starts empty rather than null, so getName returns a string until a name is set.
     */
    public String name = "";
    public int mpCost;
    public int cooldown;
    public int requiredLevel;
}
