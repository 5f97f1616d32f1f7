/*
 * Tests three small helpers under Robolectric, building plain objects directly and asserting
 * results or the exception type thrown. The first checks fragment reuse, which walks up the parent
 * chain. The second checks a sequence that begins at a value of at least 65536 and then applies a
 * step function. The third checks a consumer that picks which sink method to call from an integer
 * kind.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SmallHelpersTest {
    @Test
    public void fragmentReuseWalksAncestorsAndChecksNulls() {
        FragmentNode parent = new FragmentNode();
        parent.mAdded = true;
        parent.mFragmentManager = new Object();
        FragmentNode child = new FragmentNode();
        child.mParentFragment = parent;
        // With a non-null second argument and an added parent that has a manager, the call returns
        // normally and the child reports the default policy.
        FragmentUtils.onFragmentReuse(child, "old");
        assertSame(StrictPolicy.DEFAULT, FragmentUtils.getPolicy(child));
        // A null second argument throws NullPointerException.
        assertThrows(NullPointerException.class, () -> FragmentUtils.onFragmentReuse(child, null));
        parent.mFragmentManager = null; // an added ancestor must have a manager
        // Once the added parent has no manager, getPolicy on the child throws too.
        assertThrows(NullPointerException.class, () -> FragmentUtils.getPolicy(child));
    }

    @Test
    public void sequenceStartsRandomThenAppliesNextFunction() {
        Iterator<Object> values = new GeneratedSequence(v -> (Integer) v + 1).iterator();
        int first = (Integer) values.next();
        assertTrue(first >= 65536);
        // Each later value is the function applied to the one before, so it is first + 1.
        assertEquals(first + 1, values.next());
        assertTrue(values.hasNext());
        // After two values hasNext is still true, and removing a value is not supported.
        assertThrows(UnsupportedOperationException.class, values::remove);
    }

    @Test
    public void resultConsumerKindPicksTheNotification() {
        List<String> calls = new ArrayList<>();
        Options options = new Options() { };
        Sink sink = new Sink() {
            public void notifyPrimary(int i, Object c, Options o, Flags f) {
                calls.add("primary " + i + c + (o == options));
            }

            public void notifySecondary(int i, Object c, Options o, Flags f) {
                calls.add("secondary " + i + c);
            }
        };
        Pair pair = new Pair(3, "c");
        // Kind 0 calls notifyPrimary with the pair's two values and the same options object,
        // giving "primary 3ctrue"; kind 7 calls notifySecondary.
        new ResultConsumer(pair, options, null, 0).accept(sink);
        new ResultConsumer(pair, options, null, 7).accept(sink);
        assertEquals(List.of("primary 3ctrue", "secondary 3c"), calls);
        // The argument is cast to Sink, so any other object fails with ClassCastException.
        assertThrows(ClassCastException.class, () -> new ResultConsumer(pair, options, null, 0).accept("x"));
    }
}
