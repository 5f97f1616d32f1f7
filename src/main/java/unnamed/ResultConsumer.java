/*
 * Consumer that forwards the stored pair fields, options and flags to a Sink: kind 0 calls
 * notifyPrimary and any other kind calls notifySecondary.
 */
package unnamed;

import java.util.function.Consumer;

public final class ResultConsumer implements Consumer {
    public final int kind;
    public final Pair pair;
    public final Options options;
    public final Flags flags;

    public ResultConsumer(Pair pair, Options options, Flags flags, int kind) {
        this.kind = kind;
        this.pair = pair;
        this.options = options;
        this.flags = flags;
    }

    @Override
    public final void accept(Object obj) {
        // The argument must be a Sink, and pair's fields are read when accept runs rather than at
        // construction.
        Sink target = (Sink) obj;
        switch (kind) {
            case 0:
                target.notifyPrimary(pair.removeIndex, pair.container, options, flags);
                return;
            default:
                target.notifySecondary(pair.removeIndex, pair.container, options, flags);
                return;
        }
    }
}
