package unnamed;

import android.media.AudioManager;
import android.os.Handler;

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
        handler.post(() -> listener.onAudioFocusChange(focusChange));
    }
}
