/*
 * Holds a count and an array of DirectoryNode frames; count is not tied to the array length.
 */
package unnamed;

public final class SpriteSet
{
    public int count;

    public DirectoryNode[] frames;
}
