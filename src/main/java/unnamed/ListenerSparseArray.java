package unnamed;

/**
 * Parallel arrays of sorted int keys and their values; only the first size entries are used.
 */
public final class ListenerSparseArray {
    public int[] keys;
    public Object[] values;
    public int size;
}
