/*
 * Holds one raw Consumer, set at construction and never replaced, as the destination field.
 */
package unnamed;

import java.util.function.Consumer;

/** Where InputRouter sends inputs. */
public final class InputRouteConfig {
    public final Consumer destination;

    public InputRouteConfig(Consumer destination) {
        this.destination = destination;
    }
}
