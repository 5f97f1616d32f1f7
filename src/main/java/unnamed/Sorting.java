package unnamed;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Comparator;
import java.util.List;

/** Sorting into a new list (kotlin's sortedWith): stable, and the input is left unchanged. */
public final class Sorting {
    private Sorting() {
    }

    public static List sortedCopy(Collection items, Comparator comparator) {
        ArrayList copy = new ArrayList(items);
        copy.sort(comparator);
        return copy;
    }
}
