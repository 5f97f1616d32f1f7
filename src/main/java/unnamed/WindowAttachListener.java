/*
 * Runs one of two attach-time actions, chosen by which constructor built it. The fragment form
 * refreshes a tracker's state and then completes pending effects for the fragment view's
 * container. The activity form removes itself on first attach, reads the window token of the
 * activity and hands token and activity to a registry. Detaching does nothing in either form.
 */
package unnamed;

import android.app.Activity;
import android.os.IBinder;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;

import java.lang.ref.WeakReference;

public final class WindowAttachListener implements View.OnAttachStateChangeListener {
    /**
     * 0 for the fragment form, 1 for the activity form; the types of owner and payload change with
     * it.
     */
    public final int kind;
    public final Object owner;
    public final Object payload;

    public WindowAttachListener(ActivityTokenRegistry registry, Activity activity) {
        this.kind = 1;
        this.payload = registry;
        // Held weakly so the listener does not keep the activity reachable; get may return null
        // later.
        this.owner = new WeakReference<>(activity);
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewAttachedToWindow(View view) {
        IBinder token = null;
        WindowManager.LayoutParams attributes;
        switch (this.kind) {
            case 0:
                FragmentStateTracker tracker = (FragmentStateTracker) this.payload;
                FragmentNode fragment = tracker.fragment;
                tracker.updateState();
                // The fragment's view must exist and have a ViewGroup parent, or this line throws.
                EffectsController.forContainer((ViewGroup) fragment.mView.getParent(), ((FragmentInflaterFactory) this.owner).fragmentManager).completeAll();
                return;
            default:
                // Removed before anything else, so this runs once per view even when no token is
                // found.
                view.removeOnAttachStateChangeListener(this);
                Activity activity = (Activity) ((WeakReference) this.owner).get();
                if (activity != null) {
                    Window window = activity.getWindow();
                    // A missing window or missing attributes leaves the token null.
                    if (window != null && (attributes = window.getAttributes()) != null) {
                        token = attributes.token;
                    }
                }
                // The registry is called only with a live activity and a non-null token; otherwise
                // the event is dropped.
                if (activity != null && token != null) {
                    ((ActivityTokenRegistry) this.payload).onTokenAvailable(token, activity);
                    return;
                }
                return;
        }
    }

    @Override // android.view.View.OnAttachStateChangeListener
    public final void onViewDetachedFromWindow(View view) {
    }

    public WindowAttachListener(FragmentInflaterFactory factory, FragmentStateTracker tracker) {
        this.kind = 0;
        this.owner = factory;
        this.payload = tracker;
    }
}
