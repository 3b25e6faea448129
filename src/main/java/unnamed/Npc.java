package unnamed;

/**
 * A kind of Mob that its checks tell apart by class.
 */
public class Npc extends Mob {
}
