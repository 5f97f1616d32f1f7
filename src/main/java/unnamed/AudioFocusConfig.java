/*
 * Holds the settings for one audio focus request and builds the platform request object that fits
 * the running API level. On API 26 and later, the constructor builds an AudioFocusRequest from the
 * gain, attributes, duck-pause flag, caller listener and handler, and keeps the caller's listener
 * as is. Below 26, focusRequest stays null and the listener is wrapped in LegacyAudioFocusListener
 * together with the handler. equals and hashCode compare the settings fields and skip the built
 * request.
 */
package unnamed;

import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.os.Build;
import android.os.Handler;

import java.util.Objects;

public final class AudioFocusConfig {
    public final AudioAttributesHolder audioAttributes;
    public final Object focusRequest;
    public final int focusGain;
    public final Handler handler;
    public final AudioManager.OnAudioFocusChangeListener listener;
    public final boolean willPauseWhenDucked;

    public AudioFocusConfig(int focusGain, AudioManager.OnAudioFocusChangeListener listener, Handler handler, AudioAttributesHolder audioAttributes, boolean willPauseWhenDucked) {
        this.focusGain = focusGain;
        this.handler = handler;
        this.audioAttributes = audioAttributes;
        this.willPauseWhenDucked = willPauseWhenDucked;
        // On releases before O the stored listener is the wrapper, so equality on those releases
        // depends on how the wrapper compares.
        this.listener = Build.VERSION.SDK_INT < Build.VERSION_CODES.O ? new LegacyAudioFocusListener(listener, this.handler) : listener;
        // The builder receives the caller's original listener rather than this.listener, and
        // audioAttributes is dereferenced here, so it must be non-null on O and later.
        this.focusRequest = Build.VERSION.SDK_INT >= Build.VERSION_CODES.O ? new AudioFocusRequest.Builder(this.focusGain).setAudioAttributes(this.audioAttributes.getPlatformAttributes()).setWillPauseWhenDucked(this.willPauseWhenDucked).setOnAudioFocusChangeListener(listener, this.handler).build() : null;
    }

    @Override
    public final boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof AudioFocusConfig)) {
            return false;
        }
        AudioFocusConfig audioFocusConfig = (AudioFocusConfig) o;
        // The handler is dereferenced directly, unlike listener and attributes, which go through
        // the null-tolerant Objects.equals; focusRequest is left out because it is derived from
        // the compared fields.
        return this.focusGain == audioFocusConfig.focusGain && this.willPauseWhenDucked == audioFocusConfig.willPauseWhenDucked && Objects.equals(this.listener, audioFocusConfig.listener) && this.handler.equals(audioFocusConfig.handler) && Objects.equals(this.audioAttributes, audioFocusConfig.audioAttributes);
    }

    @Override
    public final int hashCode() {
        return Objects.hash(this.focusGain, this.listener, this.handler, this.audioAttributes, this.willPauseWhenDucked);
    }
}
