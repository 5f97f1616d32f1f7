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
 * in errorRef. outputHolder holds the encoder, auxHolderA the muxer, counterA the muxer track and
 * counterB the count of samples written; stopped, pendingOutputs and auxHolderB have no role here.
 */
public final class OutputRunnable implements Runnable {
    public final CountDownLatch doneLatch;
    public final AtomicReference errorRef;
    public final Holder outputHolder;
    public final MediaCodec.BufferInfo bufferInfo;
    public final Holder auxHolderA;
    public final AtomicInteger counterA;
    public final AtomicInteger counterB;

    public OutputRunnable(CountDownLatch doneLatch, AtomicReference errorRef, Holder outputHolder, MediaCodec.BufferInfo bufferInfo, AtomicBoolean stopped, AtomicInteger pendingOutputs, Holder auxHolderA, Holder auxHolderB, AtomicInteger counterA, AtomicInteger counterB) {
        this.doneLatch = doneLatch;
        this.errorRef = errorRef;
        this.outputHolder = outputHolder;
        this.bufferInfo = bufferInfo;
        this.auxHolderA = auxHolderA;
        this.counterA = counterA;
        this.counterB = counterB;
    }

    @Override
    public void run() {
        try {
            MediaCodec encoder = (MediaCodec) this.outputHolder.value;
            MediaMuxer muxer = (MediaMuxer) this.auxHolderA.value;
            encoder.signalEndOfInputStream();
            MediaUtil.drain(encoder, muxer, this.bufferInfo, this.counterA, this.counterB, true);
            // Throws when no frame ever reached the muxer, so an empty export fails.
            muxer.stop();
        } catch (Exception e) {
            this.errorRef.set("Finishing failed: " + e.getMessage());
        }
        this.doneLatch.countDown();
    }
}
