package unnamed;

import java.util.HashMap;

/**
 * A cache map sized up front, shared by a parcel stream and its children.
 */
public final class CompactMap extends HashMap<Object, Object> {
    public CompactMap(int capacity) {
        super(capacity);
    }
}
