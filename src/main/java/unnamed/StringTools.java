package unnamed;

import kotlin.text.StringsKt;

/** Text trimming as kotlin's trim(): drops leading and trailing whitespace. */
public final class StringTools {
    private StringTools() {
    }

    public static CharSequence trim(String text) {
        return StringsKt.trim((CharSequence) text);
    }
}
