package unnamed;

/** Receives each sample's time, flags, size and offset as it is emitted. */
public interface SampleSink {
    void onSample(long timeUs, int flags, int size, int offset, byte[] cryptoData);
}
