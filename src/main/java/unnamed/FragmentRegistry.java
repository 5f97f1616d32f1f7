package unnamed;

import android.util.Log;

/**
 * Fragment-wide settings.
 */
public final class FragmentRegistry {
    private FragmentRegistry() {
    }

    /** Whether fragment logs of this level are enabled. */
    public static boolean isLoggable(int level) {
        return Log.isLoggable("FragmentManager", level);
    }
}
