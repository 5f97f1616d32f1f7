package unnamed;

/** One step of a multiply-and-add hash over strings. */
public final class StringHashing {
    private StringHashing() {
    }

    /** Gives seed * multiplier plus the hash of text. */
    public static int combine(String text, int seed, int multiplier) {
        return seed * multiplier + text.hashCode();
    }
}
