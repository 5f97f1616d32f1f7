package unnamed;

import java.util.Objects;

/** String comparisons: null-safe equality and case-sensitive substring search. */
public final class TextChecks {
    private TextChecks() {
    }

    public static boolean isEqual(String a, String b) {
        return Objects.equals(a, b);
    }

    public static boolean containsText(String text, String part) {
        return text.contains(part);
    }
}
