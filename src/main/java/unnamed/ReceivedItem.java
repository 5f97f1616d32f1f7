package unnamed;

/** Bytes that InputRouter passed on, with the id they came under. */
public final class ReceivedItem {
    public final long id;
    public final byte[] data;

    public ReceivedItem(long id, byte[] data) {
        this.id = id;
        this.data = data;
    }
}
