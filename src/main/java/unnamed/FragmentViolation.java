package unnamed;

/**
 * A strict-mode violation caused by a fragment.
 */
public class FragmentViolation extends RuntimeException {
    public final FragmentNode fragment;

    public FragmentViolation(FragmentNode fragment, String message) {
        super(message);
        this.fragment = fragment;
    }
}
