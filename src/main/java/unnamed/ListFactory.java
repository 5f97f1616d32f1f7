package unnamed;

import java.util.Arrays;
import java.util.List;

/** Builds lists from arrays (kotlin's listOf over an array): a fixed-size list view. */
public final class ListFactory {
    private ListFactory() {
    }

    public static List fromArray(Object[] items) {
        return Arrays.asList(items);
    }
}
