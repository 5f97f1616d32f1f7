/*
 * Reports fragment reuse as a violation and looks up a strictness policy. onFragmentReuse checks
 * its arguments, logs a FragmentReuseViolation through logViolation, then calls getPolicy, which
 * walks the parent chain and returns DEFAULT because nothing in the loop reassigns the policy.
 */
package unnamed;

import android.util.Log;

import java.util.Objects;

public abstract class FragmentUtils {
    public static final StrictPolicy DEFAULT = StrictPolicy.DEFAULT;

    public static StrictPolicy getPolicy(FragmentNode fragment) {
        StrictPolicy policy = DEFAULT;
        // Each added fragment on the way up must have a parent manager, or NullPointerException is
        // thrown; the loop ends when getParentFragment returns null.
        while (fragment != null) {
            if (fragment.isAdded()) {
                Objects.requireNonNull(fragment.getParentFragmentManager());
            }
            fragment = fragment.getParentFragment();
        }
        return policy;
    }

    public static void logViolation(FragmentViolation violation) {
        // The violation is touched only when debug logging is enabled.
        if (FragmentRegistry.isLoggable(Log.DEBUG)) {
            Objects.requireNonNull(violation.fragment);
        }
    }

    public static final void onFragmentReuse(FragmentNode fragment, String previousId) {
        Objects.requireNonNull(fragment);
        Objects.requireNonNull(previousId);
        logViolation(new FragmentReuseViolation(fragment, "Attempting to reuse fragment " + fragment + " with previous ID " + previousId));
        Objects.requireNonNull(getPolicy(fragment));
    }
}
