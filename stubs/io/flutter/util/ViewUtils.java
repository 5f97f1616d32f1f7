// Stand-in for Flutter's ViewUtils: the view visitor type and the instance-of check.
package io.flutter.util;

import android.view.View;

public final class ViewUtils {
    private ViewUtils() {
    }

    public interface ViewVisitor {
        boolean run(View view);
    }

    /** Whether view is an instance of one of the classes. */
    public static boolean isInstanceOfAny(Class<?>[] classes, View view) {
        for (Class<?> type : classes) {
            if (type.isInstance(view)) return true;
        }
        return false;
    }
}
