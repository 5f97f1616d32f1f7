package unnamed;

/**
 * Render parameters that DecoderCallback hands on to MediaUtil.renderFrame. The native export
 * carries none (the renderer holds the layers), so it has no members and is passed as null.
 */
public final class Parameters {
}
