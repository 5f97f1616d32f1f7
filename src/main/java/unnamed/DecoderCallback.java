/*
 * Asynchronous MediaCodec callback that feeds a decoder from a MediaExtractor and forwards its
 * output. Input callbacks queue extractor samples with timestamps shifted back by startOffsetUs,
 * and they switch to end-of-stream buffers once the extractor runs dry or a sample reaches
 * endTimeUs. Each non-empty output is released to the surface, waited on through a latch published
 * in latchRef, and then passed with the shared holders and counters to MediaUtil.renderFrame. On
 * the end-of-stream output, an OutputRunnable is posted to handler. Every failure stores a message
 * in errorRef and counts down doneLatch, so a waiter on doneLatch is released.
 */
package unnamed;

import android.media.MediaCodec;
import android.media.MediaExtractor;
import android.media.MediaFormat;
import android.os.Handler;

import java.nio.ByteBuffer;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.Semaphore;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.concurrent.atomic.AtomicLong;
import java.util.concurrent.atomic.AtomicReference;

public final class DecoderCallback extends MediaCodec.Callback {
    /**
     * Overwritten by each failure, always just before doneLatch is counted down.
     */
    public final AtomicReference errorRef;
    public final Holder extractorHolder;
    public final Semaphore semaphore;
    public final Parameters parameters;
    public final AtomicInteger pendingInputs;
    public final AtomicLong lastTimestamp;
    public final Holder trackHolder;
    public final ActionToken tracker;
    /**
     * Touched only by the input callback; once true, every later input buffer is queued empty with
     * the end-of-stream flag.
     */
    public boolean inputEnded;
    public final CountDownLatch doneLatch;
    public final Holder sourceHolder;
    public final CodecConfig codecConfig;
    /**
     * Holds a fresh one-count latch while an output frame is being released for rendering, and is
     * reset to null once the wait ends.
     */
    public final AtomicReference latchRef;
    public final TextureRenderer renderer;
    public final Holder encoderHolder;
    public final MediaCodec.BufferInfo bufferInfo;
    public final Handler handler;
    /**
     * Subtracted from each sample time so queued timestamps start near zero.
     */
    public final long startOffsetUs;
    public final AtomicBoolean stopped;
    public final AtomicInteger pendingOutputs;
    public final Holder muxerHolder;
    public final AtomicInteger muxerTrack;
    public final Holder auxHolderB;
    public final AtomicInteger samplesWritten;
    public final Holder sinkHolder;
    /**
     * Compared against the shifted sample time, not against the raw extractor time.
     */
    public final long endTimeUs;

    public DecoderCallback(Holder extractorHolder, long startOffsetUs, long endTimeUs, AtomicReference errorRef, CountDownLatch doneLatch, AtomicReference latchRef, Handler handler, Holder sourceHolder, Holder sinkHolder, TextureRenderer renderer, CodecConfig codecConfig, Parameters parameters, AtomicInteger pendingInputs, AtomicLong lastTimestamp, Holder trackHolder, ActionToken tracker, Semaphore semaphore, Holder encoderHolder, MediaCodec.BufferInfo bufferInfo, AtomicBoolean stopped, AtomicInteger pendingOutputs, Holder muxerHolder, Holder auxHolderB, AtomicInteger muxerTrack, AtomicInteger samplesWritten) {
        this.extractorHolder = extractorHolder;
        this.startOffsetUs = startOffsetUs;
        this.endTimeUs = endTimeUs;
        this.errorRef = errorRef;
        this.doneLatch = doneLatch;
        this.latchRef = latchRef;
        this.handler = handler;
        this.sourceHolder = sourceHolder;
        this.sinkHolder = sinkHolder;
        this.renderer = renderer;
        this.codecConfig = codecConfig;
        this.parameters = parameters;
        this.pendingInputs = pendingInputs;
        this.lastTimestamp = lastTimestamp;
        this.trackHolder = trackHolder;
        this.tracker = tracker;
        this.semaphore = semaphore;
        this.encoderHolder = encoderHolder;
        this.bufferInfo = bufferInfo;
        this.stopped = stopped;
        this.pendingOutputs = pendingOutputs;
        this.muxerHolder = muxerHolder;
        this.auxHolderB = auxHolderB;
        this.muxerTrack = muxerTrack;
        this.samplesWritten = samplesWritten;
    }

    @Override
    public final void onError(MediaCodec codec, MediaCodec.CodecException e) {
        this.errorRef.set("Decoder error: " + e.getMessage());
        this.doneLatch.countDown();
    }

    @Override
    public final void onInputBufferAvailable(MediaCodec codec, int index) {
        ByteBuffer inputBuffer;
        long relPts;
        try {
            // An empty end-of-stream buffer is queued once the input has ended.
            if (this.inputEnded) {
                codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                return;
            }
            inputBuffer = codec.getInputBuffer(index);
            if (inputBuffer != null) {
                MediaExtractor extractor = (MediaExtractor) this.extractorHolder.value;
                // A negative size means the extractor has no sample left.
                int size = extractor.readSampleData(inputBuffer, 0);
                if (size < 0) {
                    this.inputEnded = true;
                    codec.queueInputBuffer(index, 0, 0, 0L, MediaCodec.BUFFER_FLAG_END_OF_STREAM);
                    return;
                }
                long sampleTime = extractor.getSampleTime();
                long rawPts = sampleTime - this.startOffsetUs;
                // Clamps early samples to zero: with a start offset of 2,000,000 µs, a sample at
                // 1,500,000 gives -500,000 and is queued at 0, while a sample at 2,040,000 is
                // queued at 40,000.
                if (rawPts < 0) {
                    relPts = 0;
                } else {
                    relPts = rawPts;
                }
                int flags = extractor.getSampleFlags();
                codec.queueInputBuffer(index, 0, size, relPts, flags);
                // Advancing only after queueing means the next callback reads the following
                // sample.
                extractor.advance();
                // The sample that reaches endTimeUs is still queued; only later buffers carry
                // end-of-stream. With endTimeUs 5,000,000, a sample at shifted time 5,000,000 is
                // decoded and the next input becomes end-of-stream.
                if (rawPts >= this.endTimeUs) {
                    this.inputEnded = true;
                }
            }
        } catch (Exception e) {
            this.errorRef.set("Feed failed: " + e.getMessage());
            this.doneLatch.countDown();
        }
    }

    @Override
    public final void onOutputBufferAvailable(MediaCodec codec, int index, MediaCodec.BufferInfo info) {
        try {
            if (info.size > 0) {
                CountDownLatch sync = new CountDownLatch(1);
                // The latch is published before the release so it is already in place when the
                // rendered frame arrives.
                this.latchRef.set(sync);
                // Passing true renders the buffer to the codec's output surface.
                codec.releaseOutputBuffer(index, true);
                // The await result is ignored, so after three seconds processing continues whether
                // or not the latch was counted down.
                sync.await(3L, TimeUnit.SECONDS);
                this.latchRef.set(null);
                // The timestamp passed on is the decoder's output time, which is already shifted
                // by startOffsetUs.
                MediaUtil.renderFrame(this.sourceHolder, this.sinkHolder, this.renderer, this.codecConfig, this.parameters, this.pendingInputs, this.lastTimestamp, this.trackHolder, this.tracker, this.semaphore, this.encoderHolder, this.bufferInfo, this.stopped, this.pendingOutputs, this.muxerHolder, this.auxHolderB, this.muxerTrack, this.samplesWritten, info.presentationTimeUs);
            } else {
                // Empty buffers are returned without rendering.
                codec.releaseOutputBuffer(index, false);
            }
            // The end-of-stream flag marks the last output buffer.
            if ((info.flags & MediaCodec.BUFFER_FLAG_END_OF_STREAM) != 0) {
                // This runs after the release, so a non-empty final buffer is rendered before the
                // end-of-stream work is posted to the handler's thread.
                this.handler.post(new OutputRunnable(this.doneLatch, this.errorRef, this.encoderHolder, this.bufferInfo, this.stopped, this.pendingOutputs, this.muxerHolder, this.auxHolderB, this.muxerTrack, this.samplesWritten));
            }
        } catch (Exception e) {
            // This also catches an InterruptedException thrown by the latch wait.
            this.errorRef.set("Decoder output failed: " + e.getMessage());
            this.doneLatch.countDown();
        }
    }

    @Override
    public final void onOutputFormatChanged(MediaCodec codec, MediaFormat format) {
        // Format changes need no handling.
    }
}
