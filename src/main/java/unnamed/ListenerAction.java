package unnamed;

/**
 * An action code for listeners.
 */
public final class ListenerAction {
    public final int code;

    public ListenerAction(int code) {
        this.code = code;
    }
}
