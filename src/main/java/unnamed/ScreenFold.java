/*
 * Fixed set of named fold states, each a shared constant carrying a name and an integer ordinal,
 * with toString giving back the name for display and logging.
 */
package unnamed;

public final class ScreenFold {
    public static final ScreenFold NONE = new ScreenFold("NONE", 0);
    public static final ScreenFold FULL = new ScreenFold("FULL", 0);
    public static final ScreenFold FOLD = new ScreenFold("FOLD", 1);
    public static final ScreenFold HINGE = new ScreenFold("HINGE", 1);
    public final int ordinal;
    public final String name;

    public ScreenFold(String name, int ordinal) {
        this.ordinal = ordinal;
        this.name = name;
    }

    @Override
    public final String toString() {
        return this.name;
    }
}
