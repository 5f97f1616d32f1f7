package unnamed;

/**
 * The source a writer reads from.
 */
public interface SourceReader {
}
