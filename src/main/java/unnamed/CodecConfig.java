package unnamed;

import android.media.MediaCodecInfo;
import android.media.MediaFormat;

/** The H.264 encoder's settings for the native export: output size, bitrate and frame rate. */
public final class CodecConfig {
    public static final String MIME = MediaFormat.MIMETYPE_VIDEO_AVC;
    public final int width;
    public final int height;
    public final int bitrate;
    public final int fps;

    public CodecConfig(int width, int height, int bitrate, int fps) {
        this.width = width;
        this.height = height;
        this.bitrate = bitrate;
        this.fps = fps;
    }

    /** The encoder's format: fed from a Surface, with a key frame every second. */
    public MediaFormat format() {
        MediaFormat format = MediaFormat.createVideoFormat(MIME, width, height);
        format.setInteger(MediaFormat.KEY_COLOR_FORMAT, MediaCodecInfo.CodecCapabilities.COLOR_FormatSurface);
        format.setInteger(MediaFormat.KEY_BIT_RATE, bitrate);
        format.setInteger(MediaFormat.KEY_FRAME_RATE, fps);
        format.setInteger(MediaFormat.KEY_I_FRAME_INTERVAL, 1);
        return format;
    }
}
