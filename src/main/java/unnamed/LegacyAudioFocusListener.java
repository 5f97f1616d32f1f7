/*
 * Wraps a focus listener so each focus change is posted to the handler and delivered later on its
 * thread rather than the caller's; two wrappers are equal when their listener and handler are
 * equal.
 */
package unnamed;

import android.media.AudioManager;
import android.os.Handler;

import java.util.Objects;

/**
 * Passes each focus change to listener on handler's thread (below API 26 the platform has no
 * handler parameter).
 */
public final class LegacyAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    private final AudioManager.OnAudioFocusChangeListener listener;
    private final Handler handler;

    public LegacyAudioFocusListener(AudioManager.OnAudioFocusChangeListener listener, Handler handler) {
        this.listener = listener;
        this.handler = handler;
    }

    @Override
    public void onAudioFocusChange(int focusChange) {
        // Each change is captured in its own runnable; posts to one handler run in order, so the
        // listener sees changes in the order they arrived.
        handler.post(() -> listener.onAudioFocusChange(focusChange));
    }

    @Override
    public boolean equals(Object o) {
        if (!(o instanceof LegacyAudioFocusListener)) {
            return false;
        }
        LegacyAudioFocusListener other = (LegacyAudioFocusListener) o;
        return Objects.equals(listener, other.listener) && Objects.equals(handler, other.handler);
    }

    @Override
    public int hashCode() {
        return Objects.hash(listener, handler);
    }
}
