package unnamed;

/**
 * Reports a failed check without throwing; the caller decides how to go on.
 */
public final class CheckUtil {
    private CheckUtil() {
    }

    public static void fail(String message) {
        ErrorUtil.error(message);
    }
}
