package unnamed;

import java.util.Hashtable;

/**
 * Cached objects by key.
 */
public final class ObjectTable extends Hashtable {
}
