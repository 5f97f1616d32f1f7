package unnamed;

import java.util.Collection;

/**
 * Size hints for building lists (kotlin's collectionSizeOrDefault): a collection's size, or 10 for
 * any other iterable.
 */
public final class CollectionSizes {
    private CollectionSizes() {
    }

    public static int sizeOrDefault(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}
