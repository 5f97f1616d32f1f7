package unnamed;

import android.app.Activity;
import android.os.IBinder;

/**
 * Told the window token of an activity once its window has one.
 */
public interface ActivityTokenRegistry {
    void onTokenAvailable(IBinder token, Activity activity);
}
