/*
 * Reports the bytes between lastOffset and offset as one sample to the sink, using timeUs as its
 * time and the keyframe flag.
 */
package unnamed;

public final class SampleTracker {

    public final SampleSink sink;
    public long baseTime;
    public boolean started;
    public boolean ended;
    public boolean hasPending;
    public int pendingCount;
    public long timeUs;
    public long offset;
    public long lastOffset;
    public boolean keyframe;
    public boolean paused;
    public boolean seenFirst;
    public boolean flushed;

    public SampleTracker(SampleSink sink) {
        this.sink = sink;
    }

    public final void emitSample(int size) {
        long timestamp = timeUs;
        // Nothing is reported while timeUs holds this value or no bytes have built up. For
        // example, offset 500 and lastOffset 200 give a 300-byte sample, flagged 1 when keyframe
        // is set and 0 otherwise.
        if (timestamp != -9223372036854775807L && offset != lastOffset) {
            int sampleSize = (int) (offset - lastOffset);
            sink.onSample(timestamp, keyframe ? 1 : 0, sampleSize, size, null);
        }
    }
}
