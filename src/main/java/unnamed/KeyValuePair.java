package unnamed;

/** One key and its value, an entry for MapHelpers.mapOf. */
public final class KeyValuePair {
    public final Object key;
    public final Object value;

    public KeyValuePair(Object key, Object value) {
        this.key = key;
        this.value = value;
    }
}
