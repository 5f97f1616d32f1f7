package unnamed;

import android.view.WindowInsets;

/**
 * Window insets together with the root data kept in its impl.
 */
public final class InsetsSnapshot {
    public final InsetsImpl impl;

    private InsetsSnapshot(InsetsImpl impl) {
        this.impl = impl;
    }

    /** Wraps insets; root is the snapshot of the root window's insets, or null until attached. */
    public static InsetsSnapshot of(InsetsSnapshot root, WindowInsets insets) {
        InsetsImpl impl = new InsetsImpl(insets);
        impl.root = root;
        return new InsetsSnapshot(impl);
    }
}
