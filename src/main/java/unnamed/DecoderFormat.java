package unnamed;

/** Format a decoder was set up for, named by its MIME type. */
public final class DecoderFormat {
    public final String mimeType;

    public DecoderFormat(String mimeType) {
        this.mimeType = mimeType;
    }
}
