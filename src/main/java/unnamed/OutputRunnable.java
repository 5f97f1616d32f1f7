package unnamed;

import android.media.MediaCodec;
import android.media.MediaMuxer;

import java.util.concurrent.CountDownLatch;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicReference;

/**
 * Finishes the native export once the decoder's last frame is drawn: ends the encoder's input,
 * writes the rest of its output, stops the muxer and releases doneLatch. A failure stores a message
 * in errorRef. stopped, pendingOutputs and auxHolderB have no role here.
 */
public final class OutputRunnable implements Runnable {
    public final CountDownLatch doneLatch;
    public final AtomicReference errorRef;
    public final Holder encoderHolder;
    public final MediaCodec.BufferInfo bufferInfo;
    public final Holder muxerHolder;
    public final AtomicInteger muxerTrack;
    public final AtomicInteger samplesWritten;

    public OutputRunnable(CountDownLatch doneLatch, AtomicReference errorRef, Holder encoderHolder, MediaCodec.BufferInfo bufferInfo, AtomicBoolean stopped, AtomicInteger pendingOutputs, Holder muxerHolder, Holder auxHolderB, AtomicInteger muxerTrack, AtomicInteger samplesWritten) {
        this.doneLatch = doneLatch;
        this.errorRef = errorRef;
        this.encoderHolder = encoderHolder;
        this.bufferInfo = bufferInfo;
        this.muxerHolder = muxerHolder;
        this.muxerTrack = muxerTrack;
        this.samplesWritten = samplesWritten;
    }

    @Override
    public void run() {
        try {
            MediaCodec encoder = (MediaCodec) this.encoderHolder.value;
            MediaMuxer muxer = (MediaMuxer) this.muxerHolder.value;
            encoder.signalEndOfInputStream();
            MediaUtil.drain(encoder, muxer, this.bufferInfo, this.muxerTrack, this.samplesWritten, true);
            // Throws when no frame ever reached the muxer, so an empty export fails.
            muxer.stop();
        } catch (Exception e) {
            this.errorRef.set("Finishing failed: " + e.getMessage());
        }
        this.doneLatch.countDown();
    }
}
