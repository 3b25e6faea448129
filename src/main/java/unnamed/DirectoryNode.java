package unnamed;

/**
 * One frame of a SpriteSet.
 */
public final class DirectoryNode {
}
