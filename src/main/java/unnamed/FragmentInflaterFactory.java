package unnamed;

/**
 * Inflates fragments for the fragment manager it belongs to.
 */
public class FragmentInflaterFactory {
    public final Object fragmentManager;

    public FragmentInflaterFactory(Object fragmentManager) {
        this.fragmentManager = fragmentManager;
    }
}
