/*
 * Final writer that hands its reader and path straight to WriterBase.
 */
package unnamed;

public final class NamedWriter extends WriterBase {

    public NamedWriter(SourceReader reader, String path) {
        super(reader, path);
    }
}
