package unnamed;

import android.media.AudioAttributes;

/**
 * Holds the platform audio attributes of a focus request.
 */
public final class AudioAttributesHolder {
    private final AudioAttributes attributes;

    public AudioAttributesHolder(AudioAttributes attributes) {
        this.attributes = attributes;
    }

    public AudioAttributes getPlatformAttributes() {
        return attributes;
    }
}
