package unnamed;

import java.util.Vector;

/**
 * A Vector with a name that tells what it holds.
 */
public class ObjectList extends Vector {
    public String name;

    /**
     * An unnamed list gets the empty name, not null.
     */
    public ObjectList() {
        this("");
    }

    public ObjectList(String name) {
        this.name = name;
    }
}
