package unnamed;

/**
 * Tracks whether a fragment's view is attached to a window.
 */
public class FragmentStateTracker {
    public final FragmentNode fragment;
    public boolean viewAttached;

    public FragmentStateTracker(FragmentNode fragment) {
        this.fragment = fragment;
    }

    /** Reads the state again from the fragment's view. */
    public void updateState() {
        viewAttached = fragment.mView != null && fragment.mView.isAttachedToWindow();
    }
}
