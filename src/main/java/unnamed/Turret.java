package unnamed;

/**
 * A kind of Mob that its checks tell apart by class.
 */
public class Turret extends Mob {
}
