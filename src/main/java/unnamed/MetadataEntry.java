package unnamed;

/** Marks a value that is one entry of media metadata. */
public interface MetadataEntry {
}
