package unnamed;

/**
 * A character class (race): the skills it can learn, in its own order.
 */
public final class ClassInfo {
    public SkillTemplate[] skillTemplates = new SkillTemplate[0];
}
