package unnamed;

/**
 * Options passed through to a Sink with each event.
 */
public interface Options {
}
