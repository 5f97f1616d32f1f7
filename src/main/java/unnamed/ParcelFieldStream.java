package unnamed;

/**
 * A stream of id-tagged fields; children share the parent's three caches.
 */
public abstract class ParcelFieldStream {
    public final CompactMap firstCache;
    public final CompactMap secondCache;
    public final CompactMap thirdCache;

    public ParcelFieldStream(CompactMap firstCache, CompactMap secondCache, CompactMap thirdCache) {
        this.firstCache = firstCache;
        this.secondCache = secondCache;
        this.thirdCache = thirdCache;
    }

    /** Returns a stream over the fields nested at the current position. */
    public abstract ParcelFieldStream createChild();

    /** Moves to the field with this id; returns whether it was found. */
    public abstract boolean seekField(int key);

    /** Starts a new field with this id. */
    public abstract void beginField(int key);
}
