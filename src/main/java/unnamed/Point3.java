/*
 * Mutable holder of three integer coordinates, all starting at 0.
 */
package unnamed;

public final class Point3 {
    public int posX;
    public int posY;
    public int posZ;
}
