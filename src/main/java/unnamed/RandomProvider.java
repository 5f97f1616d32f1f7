package unnamed;

import java.util.Random;

/**
 * Gives a random number generator.
 */
public interface RandomProvider {
    Random random();
}
