package unnamed;

/** Base of ID3 frames: the four-character frame id. */
public abstract class Id3Frame {
    public final String id;

    protected Id3Frame(String id) {
        this.id = id;
    }
}
