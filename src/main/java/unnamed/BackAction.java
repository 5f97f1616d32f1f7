package unnamed;

/**
 * What to do when back is invoked.
 */
public interface BackAction {
    void onBack();
}
