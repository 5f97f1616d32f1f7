package unnamed

import kotlinx.coroutines.flow.FlowCollector

/** A [FlowCollector] handing each value to [receiver]; [kind] tags which caller made it. */
internal class ForwardingCollector(
    @JvmField val kind: Int,
    @JvmField val receiver: ValueReceiver
) : FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = receiver.receive(value)
}
