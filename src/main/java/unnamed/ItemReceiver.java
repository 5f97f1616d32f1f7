package unnamed;

/** Receives the items a Consumer is handed. */
public interface ItemReceiver {
    void receive(ReceivedItem item);
}
