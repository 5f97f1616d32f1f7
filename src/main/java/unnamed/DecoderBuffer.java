/*
 * Buffer of a fixed capacity that also carries a timestamp in microseconds.
 */
package unnamed;

public final class DecoderBuffer extends BufferBase {
    public long timestampUs;

    public DecoderBuffer(int capacity) {
        super(capacity);
    }
}
