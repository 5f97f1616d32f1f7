package unnamed;

import java.util.function.Function;

/**
 * Derives the next value of a sequence from the previous one.
 */
public interface ValueFunction extends Function<Object, Object> {
}
