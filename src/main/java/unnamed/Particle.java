package unnamed;

/**
 * One spark of a skill book's burst: where it is, how long it waits and its frame.
 */
public final class Particle {
    public int x;
    public int y;
    public int delay;
    public int elapsed;
    public int frame;
}
