/*
 * Checks ParcelWriter's field framing in a Parcel and ListenerDispatcher's handling of its single
 * listener key. The first test writes three fields and reads them back through a second
 * ParcelWriter that shares the writer's three caches. The other tests fill dispatcher.listeners by
 * hand to drive addListener and clearListeners through replacement, clearing, growth and the reuse
 * of a deleted slot. record builds a registered ListenerRecord whose state points back at it, the
 * shape clearListeners clears.
 */
package unnamed;

import static org.junit.Assert.*;

import android.os.Parcel;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ParcelListenerTest {
    @Test
    public void writtenFieldSizesAreSkippedBySeek() {
        Parcel parcel = Parcel.obtain();
        ParcelWriter writer = new ParcelWriter(parcel);
        writer.beginField(1);
        parcel.writeInt(111);
        writer.beginField(2);
        parcel.writeInt(222);
        writer.beginField(3); // closes field 2
        // The reader covers the same parcel from position 0 to 24 with an empty prefix, using the
        // caches the writer filled.
        ParcelWriter reader = new ParcelWriter(parcel, 0, 24, "", writer.firstCache, writer.secondCache, writer.thirdCache);
        // A found field leaves the parcel at its data, so the next read returns 222.
        assertTrue(reader.seekField(2));
        assertEquals(222, parcel.readInt());
        assertFalse(reader.seekField(10)); // "10" sorts before "2"
        assertFalse(reader.seekField(9)); // end reached
        ParcelWriter child = reader.createChild().createChild();
        // Each child extends the prefix and keeps the end, so two levels give four spaces and 24.
        assertEquals("    |24", child.prefix + "|" + child.end);
    }

    private static ListenerRecord record() {
        ListenerRecord record = new ListenerRecord();
        record.state = new ListenerState();
        // This back reference is what clearListeners checks; breaking it stops the clearing.
        record.state.record = record;
        record.state.registered = true;
        record.token = new PendingToken();
        return record;
    }

    @Test
    public void oneListenerUnderKeyZeroIsReplacedAndCleared() {
        ListenerDispatcher dispatcher = new ListenerDispatcher();
        ListenerRecord first = record();
        ListenerRecord second = record();
        dispatcher.addListener(first);
        dispatcher.addListener(second);
        // Both records go under key 0, so the second replaces the first in slot 0.
        assertSame(second, dispatcher.listeners.values[0]);
        dispatcher.clearListeners();
        ListenerState state = second.state;
        assertTrue(state.canceled && state.unregistered && second.token.canceled);
        // Clearing resets every state flag except canceled and unregistered and drops the back
        // reference.
        assertFalse(state.registered || state.released || state.paused || state.record != null);
        assertEquals(0, dispatcher.listeners.size);
        assertNull(dispatcher.listeners.values[0]);
        // A state pointing at another record stops clearing with the array intact.
        dispatcher.addListener(first);
        first.state.record = second;
        dispatcher.clearListeners();
        // Clearing stopped when it met the mismatched back reference, so the entry stays and size
        // remains 1.
        assertEquals(1, dispatcher.listeners.size);
    }

    @Test
    public void keyZeroIsInsertedInOrderGrowingOrReusingSlots() {
        ListenerDispatcher dispatcher = new ListenerDispatcher();
        ListenerSparseArray array = dispatcher.listeners;
        // Keys 1 to 13 fill slots 0 to 12 in order, so key 0 has to go in front of them.
        for (int i = 0; i < 13; i++) {
            array.keys[i] = i + 1;
            array.values[i] = i + 1;
        }
        array.size = 13;
        ListenerRecord record = record();
        dispatcher.addListener(record);
        // Adding a 14th entry grows the arrays to 29 and shifts every entry up one, moving key 13
        // from slot 12 to slot 13.
        assertEquals(29, array.keys.length);
        assertSame(record, array.values[0]);
        assertEquals(13, array.keys[13]);
        assertEquals(13, array.values[13]);
        array.keys[0] = 5; // a DELETED slot at the insertion point is reused
        array.values[0] = ArrayUtils.DELETED;
        dispatcher.addListener(record);
        // Reusing the deleted slot 0 shifts nothing, so the size stays at 14 while its key becomes
        // 0.
        assertEquals(14, array.size);
        assertEquals(0, array.keys[0]);
        assertSame(record, array.values[0]);
    }
}
