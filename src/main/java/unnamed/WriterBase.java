package unnamed;

/**
 * A writer fed by a reader, writing to path.
 */
public abstract class WriterBase {
    public final SourceReader reader;
    public final String path;

    public WriterBase(SourceReader reader, String path) {
        this.reader = reader;
        this.path = path;
    }
}
