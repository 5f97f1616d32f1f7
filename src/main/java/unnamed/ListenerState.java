package unnamed;

/**
 * Registration state of a listener; record points back at the record that owns it.
 */
public class ListenerState {
    public ListenerRecord record;
    public boolean canceled;
    public boolean released;
    public boolean unregistered;
    public boolean registered;
    public boolean paused;

    public void cancel() {
        canceled = true;
    }
}
