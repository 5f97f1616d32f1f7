package unnamed;

/**
 * Reported when a fragment is reused with a previous ID.
 */
public final class FragmentReuseViolation extends FragmentViolation {
    public FragmentReuseViolation(FragmentNode fragment, String message) {
        super(fragment, message);
    }
}
