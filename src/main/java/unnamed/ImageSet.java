package unnamed;

/**
 * Icon ids of a sprite, one per direction.
 */
public final class ImageSet {
    public short[] ids;

    /**
     * Holds the caller's array itself, not a copy.
     */
    public ImageSet(short[] ids) {
        this.ids = ids;
    }
}
