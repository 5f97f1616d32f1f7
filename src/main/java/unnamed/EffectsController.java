package unnamed;

import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;
import java.util.WeakHashMap;

/**
 * Queued view effects of one fragment container; each container has one controller.
 */
public final class EffectsController {
    private static final WeakHashMap<ViewGroup, EffectsController> CONTROLLERS = new WeakHashMap<>();
    public final Object fragmentManager;
    public final List<Runnable> pending = new ArrayList<>();

    private EffectsController(Object fragmentManager) {
        this.fragmentManager = fragmentManager;
    }

    public static EffectsController forContainer(ViewGroup container, Object fragmentManager) {
        return CONTROLLERS.computeIfAbsent(container, c -> new EffectsController(fragmentManager));
    }

    /** Runs every queued effect to its end and empties the queue. */
    public void completeAll() {
        List<Runnable> effects = new ArrayList<>(pending);
        pending.clear();
        for (Runnable effect : effects) {
            effect.run();
        }
    }
}
