/*
 * Wraps one AudioAttributes value and hands it back unchanged; holders compare and hash by that
 * value alone.
 */
package unnamed;

import android.media.AudioAttributes;

import java.util.Objects;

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

    @Override
    public boolean equals(Object o) {
        // Objects.equals makes two holders of null attributes equal; a null o fails instanceof and
        // gives false.
        return o instanceof AudioAttributesHolder && Objects.equals(attributes, ((AudioAttributesHolder) o).attributes);
    }

    @Override
    public int hashCode() {
        return Objects.hashCode(attributes);
    }
}
