package unnamed;

import java.util.Iterator;

/**
 * An endless sequence: a random first value, then nextFunction applied to the previous one.
 */
public final class GeneratedSequence implements Iterable<Object> {
    public final ValueFunction nextFunction;

    public GeneratedSequence(ValueFunction nextFunction) {
        this.nextFunction = nextFunction;
    }

    @Override
    public Iterator<Object> iterator() {
        return new ValueIterator(this);
    }
}
