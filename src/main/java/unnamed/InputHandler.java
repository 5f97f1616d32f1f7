package unnamed;

/** Takes one input, read from its current position, under the id it belongs to. */
public interface InputHandler {
    void handle(long id, ByteReaderInput input);
}
