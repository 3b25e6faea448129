package unnamed;

// Anything that moves on its own once a frame
public interface Tickable
{
	/**
	 * Called once per frame, so any work done per call grows with the frame rate.
	 */
	void update();
}
