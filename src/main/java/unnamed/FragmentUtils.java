package unnamed;

import android.util.Log;

public abstract class FragmentUtils {
    public static final StrictPolicy DEFAULT = StrictPolicy.DEFAULT;

    /**
     * The walk visits every ancestor, but the default policy is always returned.
     */
    public static StrictPolicy getPolicy(FragmentNode fragment) {
        StrictPolicy policy = DEFAULT;
        while (fragment != null) {
            if (fragment.isAdded()) {
                // getClass() throws NullPointerException on null, so calls like this one act only
                // as null checks.
                fragment.getParentFragmentManager().getClass();
            }
            fragment = fragment.getParentFragment();
        }
        return policy;
    }

    public static void logViolation(FragmentViolation violation) {
        // The violation is touched only when debug logging is enabled.
        if (FragmentRegistry.isLoggable(Log.DEBUG)) {
            violation.fragment.getClass();
        }
    }

    public static final void onFragmentReuse(FragmentNode fragment, String previousId) {
        fragment.getClass();
        previousId.getClass();
        logViolation(new FragmentReuseViolation(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + previousId));
        getPolicy(fragment).getClass();
    }
}
