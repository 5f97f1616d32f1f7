package unnamed;

/**
 * The tracker DecoderCallback hands on to MediaUtil.renderFrame. The native export tracks nothing
 * through it, so it has no members and is passed as null.
 */
public final class ActionToken {
}
