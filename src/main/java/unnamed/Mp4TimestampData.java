/*
 * Immutable metadata entry that holds creation and modification times in seconds plus a timescale,
 * with value equality, hashing and a readable string over all three fields.
 */
package unnamed;

public final class Mp4TimestampData implements MetadataEntry {

  public final long creationTimestampSeconds;

  public final long modificationTimestampSeconds;

  public final long timescale;

  public Mp4TimestampData(
      long creationTimestampSeconds, long modificationTimestampSeconds, long timescale) {
    this.creationTimestampSeconds = creationTimestampSeconds;
    this.modificationTimestampSeconds = modificationTimestampSeconds;
    this.timescale = timescale;
  }

  @Override
  public final boolean equals(Object other) {
    if (this == other) {
      return true;
    }
    if (!(other instanceof Mp4TimestampData)) {
      return false;
    }
    Mp4TimestampData that = (Mp4TimestampData) other;
    return this.creationTimestampSeconds == that.creationTimestampSeconds
        && this.modificationTimestampSeconds == that.modificationTimestampSeconds
        && this.timescale == that.timescale;
  }

  @Override
  public final int hashCode() {
    // The hash starts at 17 and mixes each field's Long.hashCode with multiplier 31, in the same
    // order that equals compares them.
    int result = 17;
    result = 31 * result + Long.hashCode(creationTimestampSeconds);
    result = 31 * result + Long.hashCode(modificationTimestampSeconds);
    result = 31 * result + Long.hashCode(timescale);
    return result;
  }

  @Override
  public final String toString() {
    // Gives, for example, "Mp4Timestamp: creation time=100, modification time=200,
    // timescale=1000".
    return "Mp4Timestamp: creation time="
        + creationTimestampSeconds
        + ", modification time="
        + modificationTimestampSeconds
        + ", timescale="
        + timescale;
  }
}
