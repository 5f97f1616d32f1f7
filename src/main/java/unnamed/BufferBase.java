package unnamed;

import java.nio.ByteBuffer;

/** Base of decoder buffers: holds a byte buffer of the capacity given. */
public abstract class BufferBase {
    public final ByteBuffer data;

    protected BufferBase(int capacity) {
        this.data = ByteBuffer.allocate(capacity);
    }
}
