/*
 * Raised for a decoder failure reported as IllegalStateException. The message names the decoder's
 * MIME type, or null when no info is given, and errorCode copies MediaCodec.CodecException's error
 * code, or is 0 for any other cause.
 */
package unnamed;

import android.media.MediaCodec;

public class DecoderFailedException extends DecodeException {
    public final int errorCode;

    public DecoderFailedException(IllegalStateException cause, DecoderFormat codecInfo) {
        super("Decoder failed: " + (codecInfo == null ? null : codecInfo.mimeType), cause);
        boolean isCodecException = cause instanceof MediaCodec.CodecException;
        this.errorCode = isCodecException ? ((MediaCodec.CodecException) cause).getErrorCode() : 0;
    }
}
