package unnamed;

/**
 * Context of the shared defaults registry.
 */
public final class DefaultsContext {
}
