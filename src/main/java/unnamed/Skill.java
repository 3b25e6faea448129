package unnamed;

/**
 * A skill the character has: its template, when it was last used, its cooldown and mp cost, and
 * whether it is locked.
 */
public final class Skill {
    public SkillTemplate info;
    public long lastUsed;
    public int cooldown;
    public int mpCost;
    public boolean locked;
    public int requiredLevel;

    public Skill(SkillTemplate info) {
        this.info = info;
        // The values are copied, so this skill's cooldown, cost and level can change without
        // touching the template.
        this.cooldown = info.cooldown;
        this.mpCost = info.mpCost;
        this.requiredLevel = info.requiredLevel;
    }

    public final String getName() {
        return this.info.name;
    }
}
