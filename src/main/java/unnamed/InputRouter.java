package unnamed;

import java.util.Arrays;
import java.util.function.Consumer;

/** Hands inputs on to their destination as received items. */
public final class InputRouter {
    private InputRouter() {
    }

    /** Gives destination the input's unread bytes under id; the input is then fully read. */
    public static void route(long id, ByteReaderInput input, Consumer destination) {
        byte[] data = Arrays.copyOfRange(input.data, input.position, input.data.length);
        input.position = input.data.length;
        destination.accept(new ReceivedItem(id, data));
    }
}
