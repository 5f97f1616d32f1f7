package unnamed;

/**
 * A removal event: the index removed and the container it was removed from.
 */
public final class Pair {
    public final int removeIndex;
    public final Object container;

    public Pair(int removeIndex, Object container) {
        this.removeIndex = removeIndex;
        this.container = container;
    }
}
