package unnamed;

/**
 * String building shortcuts.
 */
public final class StringBuilders {
    private StringBuilders() {
    }

    /** Appends both strings to builder and returns its whole text. */
    public static String appendAndBuild(StringBuilder builder, String first, String second) {
        return builder.append(first).append(second).toString();
    }
}
