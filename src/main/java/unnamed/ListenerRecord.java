package unnamed;

/**
 * One registered listener: its state and the token of its pending work, if any.
 */
public class ListenerRecord {
    public ListenerState state;
    public PendingToken token;

    /** Cancels the pending work behind token. */
    public void cancelToken(PendingToken token) {
        token.canceled = true;
    }
}
