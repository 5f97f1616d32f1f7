package unnamed;

/**
 * The shared registry of writer defaults and its context.
 */
public final class DefaultsRegistry {
    public static final DefaultsRegistry shared = new DefaultsRegistry(new DefaultsContext());
    public final DefaultsContext context;

    private DefaultsRegistry(DefaultsContext context) {
        this.context = context;
    }
}
