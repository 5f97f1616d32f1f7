package unnamed;

/**
 * Strict-mode policy for fragments; only the default exists.
 */
public final class StrictPolicy {
    public static final StrictPolicy DEFAULT = new StrictPolicy();

    private StrictPolicy() {
    }
}
