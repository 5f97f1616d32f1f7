package unnamed;

/**
 * Receives removal events on a primary or a secondary channel.
 */
public interface Sink {
    void notifyPrimary(int removeIndex, Object container, Options options, Flags flags);

    void notifySecondary(int removeIndex, Object container, Options options, Flags flags);
}
