package unnamed;

import android.window.OnBackInvokedCallback;

/**
 * A back-invoked callback that runs its action; kind records which caller made it.
 */
public final class LambdaCallback implements OnBackInvokedCallback {
    public final int kind;
    public final BackAction action;

    public LambdaCallback(int kind, BackAction action) {
        this.kind = kind;
        this.action = action;
    }

    @Override
    public void onBackInvoked() {
        action.onBack();
    }
}
