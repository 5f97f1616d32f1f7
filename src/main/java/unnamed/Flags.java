package unnamed;

/**
 * Flags passed through to a Sink with each event.
 */
public interface Flags {
}
