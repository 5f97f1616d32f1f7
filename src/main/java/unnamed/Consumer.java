package unnamed;

/** Takes one item; the implementer decides what the item must be. */
public interface Consumer {
    void accept(Object item);
}
