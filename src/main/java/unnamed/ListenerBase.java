package unnamed;

/**
 * Base of objects that hold listeners and can drop them all.
 */
public abstract class ListenerBase {
    /** Unregisters and forgets every listener. */
    public abstract void clearListeners();
}
