package unnamed

/** A [ValueCollector] handing each value to [receiver]; [kind] tags which caller made it. */
internal class ForwardingCollector(
    @JvmField val kind: Int,
    @JvmField val receiver: ValueReceiver
) : ValueCollector {
    override suspend fun emit(value: Any?) = receiver.receive(value)
}
