/*
 * Stores listener records in an int-keyed sparse array in which addListener always uses key 0, and
 * can release every stored record at once. The constructor and growth step both round a byte size
 * up to the form 2^n - 12 and divide by four to get the slot count. addListener binary-searches
 * for key 0 and either overwrites a match, reuses a deleted slot, or grows and shifts to insert.
 * clearListeners cancels and detaches each record's state and then empties the array, but it stops
 * early if a state does not point back at its record.
 */
package unnamed;

import java.util.Arrays;

import kotlin.collections.ArraysKt;

public class ListenerDispatcher extends ListenerBase {
    public static final ListenerAction DEFAULT_ACTION = new ListenerAction(1);
    public final ListenerSparseArray listeners;
    public boolean dispatching;

    public ListenerDispatcher() {
        ListenerSparseArray array = new ListenerSparseArray();
        // Round 40 bytes up to the next allocation size of the form 2^n - 12.
        int capacity = 40;
        for (int shift = 4; shift < 32; shift++) {
            int ideal = (1 << shift) - 12;
            if (40 <= ideal) {
                capacity = ideal;
                break;
            }
        }
        int length = capacity / 4;
        array.keys = new int[length];
        array.values = new Object[length];
        listeners = array;
        dispatching = false;
    }

    @Override
    public final void clearListeners() {
        ListenerSparseArray listeners = this.listeners;
        int n = listeners.size;
        int i = 0;
        while (i < n) {
            ListenerRecord existing = (ListenerRecord) listeners.values[i];
            ListenerState state = existing.state;
            // Each record's state is cancelled and marked released, and any pending token is
            // cancelled, before the state is detached.
            state.cancel();
            state.released = true;
            PendingToken token = existing.token;
            if (token != null) {
                existing.cancelToken(token);
            }
            ListenerRecord record = state.record;
            if (record != null) {
                // A state that points back at this record is detached and reset to unregistered,
                // not registered, not released and not paused.
                if (record == existing) {
                    state.record = null;
                    state.unregistered = true;
                    state.registered = false;
                    state.released = false;
                    state.paused = false;
                    i++;
                    continue;
                }
                // A state that points at another record, or at none, makes the method return right
                // after reporting, so the array entries and size stay as they were.
                ErrorUtil.error("Attempting to unregister the wrong listener");
                return;
            }
            CheckUtil.fail("No listener register");
            return;
        }
        // Values are nulled and size reset, but keys are left as they were.
        int size = listeners.size;
        Object[] values = listeners.values;
        for (int j = 0; j < size; j++) {
            values[j] = null;
        }
        listeners.size = 0;
    }

    public final void addListener(ListenerRecord listener) {
        ListenerSparseArray listeners = this.listeners;
        // Every listener is stored under key 0.
        int index = ArrayUtils.binarySearch(listeners.keys, listeners.size, 0);
        if (index >= 0) {
            listeners.values[index] = listener;
            return;
        }
        // The complement of a negative search result is the insertion point; for an empty array,
        // -1 gives 0.
        int insertAt = ~index;
        int size = listeners.size;
        if (insertAt < size) {
            Object[] values = listeners.values;
            // A slot marked DELETED at the insertion point is reused without shifting or growing.
            if (values[insertAt] == ArrayUtils.DELETED) {
                listeners.keys[insertAt] = 0;
                values[insertAt] = listener;
                return;
            }
        }
        if (size >= listeners.keys.length) {
            // Worked: with 13 entries, the request is 14 * 4 = 56 bytes; shift 6 gives 52, which
            // is too small, and shift 7 gives 116, so the arrays grow to 29 slots.
            int capacity = (size + 1) * 4;
            for (int shift = 4; shift < 32; shift++) {
                int ideal = (1 << shift) - 12;
                if (capacity <= ideal) {
                    capacity = ideal;
                    break;
                }
            }
            int newLength = capacity / 4;
            listeners.keys = Arrays.copyOf(listeners.keys, newLength);
            listeners.values = Arrays.copyOf(listeners.values, newLength);
        }
        int currentSize = listeners.size;
        // Entries from insertAt to the end move one slot right to open a gap, with keys and values
        // shifted alike.
        if (currentSize - insertAt != 0) {
            int[] keys = listeners.keys;
            int destination = insertAt + 1;
            ArraysKt.copyInto(keys, keys, destination, insertAt, currentSize);
            Object[] values = listeners.values;
            ArraysKt.copyInto(values, values, destination, insertAt, listeners.size);
        }
        listeners.keys[insertAt] = 0;
        listeners.values[insertAt] = listener;
        listeners.size++;
    }
}
