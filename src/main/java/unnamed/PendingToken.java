package unnamed;

/**
 * Marks pending work that may be canceled.
 */
public class PendingToken {
    public boolean canceled;
}
