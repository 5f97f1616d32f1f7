package unnamed;

import android.util.Log;

/**
 * Reports an error to the log without throwing; the caller decides how to go on.
 */
public final class ErrorUtil {
    private ErrorUtil() {
    }

    public static void error(String message) {
        Log.e("unnamed", message);
    }
}
