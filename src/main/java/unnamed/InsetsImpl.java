package unnamed;

import android.graphics.Rect;
import android.view.View;
import android.view.WindowInsets;

/**
 * The data behind an InsetsSnapshot: the platform insets, the root insets, and the root view with
 * its bounds.
 */
public final class InsetsImpl {
    public final WindowInsets insets;
    public final Rect rootBounds = new Rect();
    public InsetsSnapshot root;
    public View rootView;
    /** Set once the root data is complete. */
    public boolean complete;

    public InsetsImpl(WindowInsets insets) {
        this.insets = insets;
    }

    public void attachRoot(InsetsSnapshot root) {
        this.root = root;
    }

    public void copyBounds(View rootView) {
        rootBounds.set(rootView.getLeft(), rootView.getTop(), rootView.getRight(), rootView.getBottom());
    }

    public void bindRootView(View rootView) {
        this.rootView = rootView;
    }

    public void finishSetup() {
        complete = true;
    }
}
