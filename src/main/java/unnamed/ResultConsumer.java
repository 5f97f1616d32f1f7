package unnamed;

import java.util.function.Consumer;

/**
 * Forwards a removal event to each Sink it is given; kind picks which notification is sent.
 */
public final class ResultConsumer implements Consumer {
    public final int kind;
    public final Pair pair;
    public final Options sink;
    public final Flags options;

    public ResultConsumer(Pair pair, Options sink, Flags options, int kind) {
        this.kind = kind;
        this.pair = pair;
        this.sink = sink;
        this.options = options;
    }

    @Override
    public final void accept(Object obj) {
        int kind = this.kind;
        Flags options = this.options;
        Options sink = this.sink;
        Pair pair = this.pair;
        // Any object that is not a Sink throws ClassCastException.
        Sink target = (Sink) obj;
        // Only kind 0 calls notifyPrimary; every other value calls notifySecondary.
        switch (kind) {
            case 0:
                target.notifyPrimary(pair.removeIndex, pair.container, sink, options);
                return;
            default:
                target.notifySecondary(pair.removeIndex, pair.container, sink, options);
                return;
        }
    }
}
