package unnamed;

import android.graphics.SurfaceTexture;
import android.media.MediaCodec;
import android.media.MediaMuxer;

import java.util.concurrent.Semaphore;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;

/** The per-frame step of the native export. */
public final class MediaUtil {
    private MediaUtil() {
    }

    /**
     * Draws the decoded frame the SurfaceTexture in sourceHolder has just received, stamped
     * presentationTimeUs, through renderer, then drains the encoder (encoderHolder) into the muxer
     * (muxerHolder). The output keeps to codecConfig's fps: time falls into slots of 1/fps, and a
     * frame in the same slot as the last one drawn (lastTimestamp, -1 for none) is latched but not
     * drawn. Runs on the thread owning renderer's EGL context. The other arguments have no role in
     * this export.
     */
    public static void renderFrame(Holder sourceHolder, Holder sinkHolder, TextureRenderer renderer, CodecConfig codecConfig, Parameters parameters, AtomicInteger pendingInputs, AtomicLong lastTimestamp, Holder trackHolder, ActionToken tracker, Semaphore semaphore, Holder encoderHolder, MediaCodec.BufferInfo bufferInfo, AtomicBoolean stopped, AtomicInteger pendingOutputs, Holder muxerHolder, Holder auxHolderB, AtomicInteger muxerTrack, AtomicInteger samplesWritten, long presentationTimeUs) {
        SurfaceTexture frame = (SurfaceTexture) sourceHolder.value;
        // Latched even when skipped, so the decoder's next frame can take its place.
        frame.updateTexImage();
        long last = lastTimestamp.get();
        // One frame a slot keeps the output at fps over time, and a gap is not caught up with a
        // burst: from a 60 fps input at 30 every other is drawn, from 30 at 24 four of each five.
        // Timestamps count 1 ms later, as they may be rounded to the millisecond.
        if (last >= 0 && (presentationTimeUs + 1_000L) * codecConfig.fps / 1_000_000L <= (last + 1_000L) * codecConfig.fps / 1_000_000L) {
            return;
        }
        lastTimestamp.set(presentationTimeUs);
        float[] transform = new float[16];
        frame.getTransformMatrix(transform);
        renderer.draw(transform, presentationTimeUs);
        drain((MediaCodec) encoderHolder.value, (MediaMuxer) muxerHolder.value, bufferInfo, muxerTrack, samplesWritten, false);
    }

    /**
     * Writes what the encoder has ready to the muxer, adding the track and starting the muxer when
     * the encoder announces its format. At end of stream it waits until the encoder's last buffer.
     */
    static void drain(MediaCodec encoder, MediaMuxer muxer, MediaCodec.BufferInfo info, AtomicInteger track, AtomicInteger written, boolean endOfStream) {
        while (true) {
            int index = encoder.dequeueOutputBuffer(info, endOfStream ? 10_000L : 0L);
            if (index == MediaCodec.INFO_TRY_AGAIN_LATER) {
                if (!endOfStream) {
                    return;
                }
            } else if (index == MediaCodec.INFO_OUTPUT_FORMAT_CHANGED) {
                track.set(muxer.addTrack(encoder.getOutputFormat()));
                muxer.start();
            } else if (index >= 0) {
                // Codec config data reached the muxer with the output format already.
                if (info.size > 0 && (info.flags & MediaCodec.BUFFER_FLAG_CODEC_CONFIG) == 0) {
                    muxer.writeSampleData(track.get(), encoder.getOutputBuffer(index), info);
                    written.incrementAndGet();
                }
                encoder.releaseOutputBuffer(index, false);
                if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                    return;
                }
            }
        }
    }
}
