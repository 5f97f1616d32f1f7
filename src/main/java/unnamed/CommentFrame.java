/*
 * ID3 comment frame with id COMM that carries language, description and text, with equality,
 * hashing and toString built over all three.
 */
package unnamed;

import java.util.Objects;

public final class CommentFrame extends Id3Frame {

  public final String language;
  public final String description;
  public final String text;

  public CommentFrame(String language, String description, String text) {
    super("COMM");
    this.language = language;
    this.description = description;
    this.text = text;
  }

  @Override
  public final boolean equals(Object o) {
    if (this == o) {
      return true;
    }
    // The exact-class check means an instance of a subclass never equals a CommentFrame.
    if (o == null || CommentFrame.class != o.getClass()) {
      return false;
    }

    CommentFrame other = (CommentFrame) o;
    // language and description are dereferenced directly and so must be non-null; text may be
    // null.
    return description.equals(other.description)
        && language.equals(other.language)
        && Objects.equals(text, other.text);
  }

  @Override
  public final int hashCode() {
    // Folds language and then description through StringHashing.combine with multiplier 31, then
    // adds the hash of text, counting null as 0.
    int result = StringHashing.combine(language, 527, 31);
    result = StringHashing.combine(description, result, 31);
    return result + (text != null ? text.hashCode() : 0);
  }

  @Override
  public final String toString() {
    return new StringBuilder(id).append(": language=").append(language).append(", description=").append(description)
        .append(", text=").append(text).toString();
  }
}
