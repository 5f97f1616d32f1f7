/*
 * Produces an endless sequence lazily: the first value is drawn at random and each later one comes
 * from the source's nextFunction applied to the previous value. hasNext and next share the state
 * field, a value is computed only when neither finds one waiting, and remove is refused.
 */
package unnamed;

import java.util.Iterator;
import java.util.NoSuchElementException;

public final class ValueIterator implements Iterator, ReadOnlyMarker {
    public Object current;
    public final GeneratedSequence source;
    /**
     * -2 means nothing computed yet, -1 means the last value was taken, 1 means current is
     * waiting; next throws when it is 0.
     */
    public int state;

    public ValueIterator(GeneratedSequence source) {
        this.source = source;
        this.state = -2;
    }

    // The first value is a random number; each later one is derived from the previous value.
    public final void computeNext() {
        Object value;
        if (this.state == -2) {
            RandomProvider provider = RandomSource.instance;
            // nextInt's bound is exclusive, so values run from 65536 up to 2147418111 plus 65536,
            // which is Integer.MAX_VALUE.
            value = RandomSource.instance.random().nextInt(2147418112) + 65536;
        } else {
            ValueFunction nextFunction = (ValueFunction) this.source.nextFunction;
            value = nextFunction.apply(this.current);
        }
        this.current = value;
        this.state = 1;
    }

    @Override // java.util.Iterator
    public final boolean hasNext() {
        if (this.state < 0) {
            computeNext();
        }
        return this.state == 1;
    }

    @Override // java.util.Iterator
    public final Object next() {
        if (this.state < 0) {
            computeNext();
        }
        if (this.state == 0) {
            throw new NoSuchElementException();
        }
        Object value = this.current;
        // -1 makes the next hasNext or next compute a fresh value, while two hasNext calls in a
        // row compute only once.
        this.state = -1;
        return value;
    }

    @Override // java.util.Iterator
    public final void remove() {
        throw new UnsupportedOperationException("Operation is not supported for read-only collection");
    }
}
