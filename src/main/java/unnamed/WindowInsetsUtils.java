/*
 * Builds an InsetsSnapshot from a view's root window insets, giving null when the view has none,
 * as when it is not attached to a window.
 */
package unnamed;

import android.view.View;
import android.view.WindowInsets;

public abstract class WindowInsetsUtils {
    public static InsetsSnapshot getWindowInsets(View view) {
        WindowInsets rootWindowInsets = view.getRootWindowInsets();
        if (rootWindowInsets == null) {
            return null;
        }
        InsetsSnapshot insets = InsetsSnapshot.of(null, rootWindowInsets);
        InsetsImpl impl = insets.impl;
        // The snapshot is linked to its impl, given the root view's bounds and root view, then
        // finished, in that order, before it is returned.
        impl.attachRoot(insets);
        View rootView = view.getRootView();
        impl.copyBounds(rootView);
        impl.bindRootView(rootView);
        impl.finishSetup();
        return insets;
    }
}
