/*
 * Stateless singleton over the platform back-invoked API: it wraps a BackAction in a callback and
 * registers or unregisters callbacks, casting its Object arguments to OnBackInvokedDispatcher and
 * OnBackInvokedCallback.
 */
package unnamed;

import android.window.OnBackInvokedCallback;
import android.window.OnBackInvokedDispatcher;

public final class BackInvokedCompat {
    public static final BackInvokedCompat INSTANCE = new BackInvokedCompat();

    public final OnBackInvokedCallback createOnBackInvokedCallback(BackAction action) {
        return new LambdaCallback(1, action);
    }

    /**
     * A receiver or callback of any other type fails with ClassCastException.
     */
    public final void registerCallback(Object receiver, int priority, Object callback) {
        ((OnBackInvokedDispatcher) receiver).registerOnBackInvokedCallback(priority, (OnBackInvokedCallback) callback);
    }

    public final void unregisterCallback(Object receiver, Object callback) {
        ((OnBackInvokedDispatcher) receiver).unregisterOnBackInvokedCallback((OnBackInvokedCallback) callback);
    }
}
