package unnamed;

/** One step of a multiply-and-add hash over strings. */
public final class StringHashing {
    private StringHashing() {
    }

    /** Gives seed plus the hash of text, times multiplier. */
    public static int combine(String text, int seed, int multiplier) {
        return (seed + text.hashCode()) * multiplier;
    }
}
