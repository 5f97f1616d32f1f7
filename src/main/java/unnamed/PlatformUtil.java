package unnamed;

import android.os.Build;

/** Platform description and the keys under which fields are stored in bundles. */
public final class PlatformUtil {
    /** Device, model, manufacturer and SDK level of the platform this runs on. */
    public static final String INFO = Build.DEVICE + ", " + Build.MODEL + ", " + Build.MANUFACTURER + ", " + Build.VERSION.SDK_INT;

    private PlatformUtil() {
    }

    /** Gives a short key for a field number: the number in base 36. */
    public static String fieldKey(int field) {
        return Integer.toString(field, Character.MAX_RADIX);
    }
}
