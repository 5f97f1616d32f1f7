package unnamed;

import java.util.Objects;

/** Null-safe equality of two objects. */
public final class MediaUtils {
    private MediaUtils() {
    }

    public static boolean objectsEqual(Object a, Object b) {
        return Objects.equals(a, b);
    }
}
