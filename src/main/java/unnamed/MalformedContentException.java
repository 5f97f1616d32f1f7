package unnamed;

/** Thrown when media content, such as an AVC configuration record, cannot be parsed. */
public class MalformedContentException extends Exception {
    private MalformedContentException(String message, Throwable cause) {
        super(message, cause);
    }

    public static MalformedContentException create(Throwable cause, String message) {
        return new MalformedContentException(message, cause);
    }
}
