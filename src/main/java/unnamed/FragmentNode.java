package unnamed;

import android.view.View;

/**
 * A fragment: its view, whether it is added, its manager and its parent fragment.
 */
public class FragmentNode {
    public View mView;
    public boolean mAdded;
    public Object mFragmentManager;
    public FragmentNode mParentFragment;

    public boolean isAdded() {
        return mAdded;
    }

    public Object getParentFragmentManager() {
        return mFragmentManager;
    }

    public FragmentNode getParentFragment() {
        return mParentFragment;
    }
}
