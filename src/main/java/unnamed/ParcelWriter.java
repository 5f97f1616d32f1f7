/*
 * Reads and writes length-prefixed fields in an Android Parcel, where each field has a header of
 * two ints: its total size including the header, then the field id. beginField writes these
 * headers and fills in the previous field's size once the next field starts. seekField walks
 * headers forward through the window between start and end. createChild builds a nested writer
 * over the current field that shares the same three caches.
 */
package unnamed;

import android.os.Parcel;
import android.util.SparseIntArray;

public final class ParcelWriter extends ParcelFieldStream {

    public final Parcel parcel;
    public final int start;
    public final int end;
    public int position;
    public final String prefix;
    /**
     * Stores the header start position of each opened field, keyed by field id, so its size can be
     * written in later.
     */
    public final SparseIntArray offsets = new SparseIntArray();
    /**
     * A value of -1 means no field is open yet, so the first beginField has no size to fill in.
     */
    public int openKey = -1;
    /**
     * Holds the id from the last header that seekField read, or -1 before any header is read.
     */
    public int tag = -1;

    public ParcelWriter(Parcel parcel) {
        // The default window runs from the parcel's current position to its data size, with no
        // prefix and empty caches.
        this(parcel, parcel.dataPosition(), parcel.dataSize(), "", new CompactMap(0), new CompactMap(0), new CompactMap(0));
    }

    public ParcelWriter(Parcel parcel, int start, int end, String prefix, CompactMap firstCache, CompactMap secondCache, CompactMap thirdCache) {
        super(firstCache, secondCache, thirdCache);
        this.parcel = parcel;
        this.start = start;
        this.end = end;
        position = start;
        this.prefix = prefix;
    }

    @Override
    public final ParcelWriter createChild() {
        int dataPosition = parcel.dataPosition();
        int position = this.position;
        // Before any header is read, the child gets the whole remaining window; after that, it
        // ends where the next header starts. Its prefix is two spaces deeper.
        int endPosition = position == start ? end : position;
        return new ParcelWriter(parcel, dataPosition, endPosition, prefix + "  ", firstCache, secondCache, thirdCache);
    }

    // Each field starts with its total size and its id; whole fields are skipped until the wanted id is reached.
    @Override
    public final boolean seekField(int key) {
        while (position < end) {
            int currentKey = tag;
            if (currentKey == key) {
                return true;
            }
            if (String.valueOf(currentKey).compareTo(String.valueOf(key)) > 0) {
                return false;
            }
            // Each pass reads the header at position and jumps by its size, which includes the 8
            // header bytes. This leaves position on the next header and the parcel just past the
            // current header, at the field's content.
            parcel.setDataPosition(position);
            int fieldSize = parcel.readInt();
            tag = parcel.readInt();
            position += fieldSize;
        }
        // At the window end, only an exact match on the last header read counts as found.
        return tag == key;
    }

    // Writes the size of the previously opened field into its header, then opens a new field.
    @Override
    public final void beginField(int key) {
        if (openKey >= 0) {
            int position = offsets.get(openKey);
            int dataPosition = parcel.dataPosition();
            parcel.setDataPosition(position);
            // The size counts from the header start: a header at 100 with the data now at 120
            // stores 20.
            parcel.writeInt(dataPosition - position);
            parcel.setDataPosition(dataPosition);
        }
        openKey = key;
        // The 0 written next is a placeholder, and this method fills it in only when the next
        // field begins.
        offsets.put(key, parcel.dataPosition());
        parcel.writeInt(0);
        parcel.writeInt(key);
    }
}
