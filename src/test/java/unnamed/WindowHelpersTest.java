/*
 * Checks window helpers on a Robolectric activity. Insets are read only once a view is in the
 * window, and a back callback runs its action. Attach listeners act only on the first attach.
 * Audio focus settings build a focus request at API 35, and below API 26 a wrapper that posts to
 * the handler. The last test changes Build.VERSION.SDK_INT for a while and then sets it back.
 */
package unnamed;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Binder;
import android.os.Build;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.widget.FrameLayout;
import android.window.OnBackInvokedCallback;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class WindowHelpersTest {
    /**
     * JUnit makes a new instance for each test method, so each test gets a fresh activity.
     */
    private final Activity activity = Robolectric.buildActivity(Activity.class).setup().get();

    @Test
    public void insetsComeFromTheRootViewAndBackRunsItsAction() {
        FrameLayout content = new FrameLayout(activity);
        // A view that is not in a window gives null.
        assertNull(WindowInsetsUtils.getWindowInsets(content));
        activity.setContentView(content);
        InsetsSnapshot insets = WindowInsetsUtils.getWindowInsets(content);
        // The snapshot's impl points back at the snapshot and keeps the root view and its bounds.
        assertSame(insets, insets.impl.root);
        assertSame(content.getRootView(), insets.impl.rootView);
        assertEquals(content.getRootView().getWidth(), insets.impl.rootBounds.width());

        int[] runs = {0};
        // Priority 0 is the dispatcher's default. The callback is invoked directly here to show
        // that it runs the action exactly once.
        OnBackInvokedCallback callback = BackInvokedCompat.INSTANCE.createOnBackInvokedCallback(() -> runs[0]++);
        BackInvokedCompat.INSTANCE.registerCallback(activity.getOnBackInvokedDispatcher(), 0, callback);
        callback.onBackInvoked();
        assertEquals(1, runs[0]);
    }

    @Test
    public void attachListenersReactToTheFirstAttach() {
        Binder token = new Binder();
        // A known Binder is set as the window token, so the test can check what the listener
        // passes on.
        activity.getWindow().getAttributes().token = token;
        List<Object> told = new ArrayList<>();
        View view = new View(activity);
        view.addOnAttachStateChangeListener(new WindowAttachListener((t, a) -> { told.add(t); told.add(a); }, activity));
        // The first attach reports the token and the activity; detaching and attaching again adds
        // nothing more.
        activity.setContentView(view);
        activity.setContentView(new FrameLayout(activity));
        activity.setContentView(view); // the listener removed itself on the first attach
        assertEquals(List.of(token, activity), told);

        // Kind 0 updates the fragment's state and completes its container's effects.
        FrameLayout container = new FrameLayout(activity);
        FragmentNode fragment = new FragmentNode();
        fragment.mView = new View(activity);
        container.addView(fragment.mView);
        FragmentStateTracker tracker = new FragmentStateTracker(fragment);
        Object manager = new Object();
        int[] effects = {0};
        // A pending effect is queued on the container's controller for this manager; attaching the
        // container should run it once.
        EffectsController.forContainer(container, manager).pending.add(() -> effects[0]++);
        fragment.mView.addOnAttachStateChangeListener(new WindowAttachListener(new FragmentInflaterFactory(manager), tracker));
        // Attaching the container attaches the fragment's view, which fires its listener with kind
        // 0.
        activity.setContentView(container);
        assertTrue(tracker.viewAttached);
        assertEquals(1, effects[0]);
    }

    @Test
    public void focusChangesReachTheListener() {
        AudioAttributes attributes = new AudioAttributes.Builder().build();
        AudioManager.OnAudioFocusChangeListener listener = change -> { };
        // At the running SDK 35, a focus request is built from the attributes, and the listener is
        // kept as it was given.
        AudioFocusConfig config = new AudioFocusConfig(1, listener, new Handler(), new AudioAttributesHolder(attributes), true);
        assertSame(listener, config.listener);
        assertSame(attributes, ((AudioFocusRequest) config.focusRequest).getAudioAttributes());
        // Configs compare by their settings, the attributes in separate holders too.
        AudioFocusConfig same = new AudioFocusConfig(1, listener, config.handler, new AudioAttributesHolder(attributes), true);
        assertEquals(config, same);
        assertEquals(config.hashCode(), same.hashCode());
        // A different first argument makes the two configs unequal.
        assertNotEquals(config, new AudioFocusConfig(2, listener, config.handler, new AudioAttributesHolder(attributes), true));

        // Below API 26 the listener is wrapped and called on the handler's thread.
        HandlerThread thread = new HandlerThread("focus");
        thread.start();
        List<String> calls = new ArrayList<>();
        // SDK_INT is lowered through reflection, and the finally block sets it back to 35 so that
        // later code sees the usual level.
        ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 25);
        try {
            AudioManager.OnAudioFocusChangeListener recorder = change -> calls.add(change + "@" + Thread.currentThread().getName());
            Handler handler = new Handler(thread.getLooper());
            AudioFocusConfig legacy = new AudioFocusConfig(1, recorder, handler, null, false);
            assertEquals(legacy, new AudioFocusConfig(1, recorder, handler, null, false));
            // Below API 26 there is no focus request.
            assertNull(legacy.focusRequest);
            // These calls only post to the handler's thread, so nothing runs until its looper is
            // idled.
            legacy.listener.onAudioFocusChange(-1);
            legacy.listener.onAudioFocusChange(1);
        } finally {
            ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 35);
        }
        shadowOf(thread.getLooper()).idle();
        // Both changes ran on the focus thread, in the order they were made.
        assertEquals(List.of("-1@focus", "1@focus"), calls);
        thread.quit();
    }
}
