package unnamed;

public abstract class WriterDefaults {

    /**
     * Always 0; it is assigned in the static block.
     */
    public static final int DEFAULT_INDEX;

    static {
        DEFAULT_INDEX = 0;
        // Reading the shared registry makes sure it is initialised together with this class.
        DefaultsContext context = DefaultsRegistry.shared.context;
    }
}
