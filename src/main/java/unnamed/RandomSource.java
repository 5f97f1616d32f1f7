package unnamed;

import java.util.Random;
import java.util.concurrent.ThreadLocalRandom;

/**
 * The shared RandomProvider; it gives the calling thread's JDK generator.
 */
public final class RandomSource implements RandomProvider {
    public static final RandomProvider instance = new RandomSource();

    private RandomSource() {
    }

    @Override
    public Random random() {
        return ThreadLocalRandom.current();
    }
}
