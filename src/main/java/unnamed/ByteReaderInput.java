package unnamed;

/**
 * Reads big-endian values from a byte array, moving position forward. Reading past the end throws
 * ArrayIndexOutOfBoundsException.
 */
public final class ByteReaderInput {
    public final byte[] data;
    public int position;

    public ByteReaderInput(byte[] data) {
        this.data = data;
    }

    public void skipBytes(int count) {
        position += count;
    }

    public int readUnsignedByte() {
        return data[position++] & 0xFF;
    }

    public int readUnsignedShort() {
        return (readUnsignedByte() << 8) | readUnsignedByte();
    }
}
