package unnamed

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.Flow

/** Collects [flow], handing each value to [collector] through a [ForwardingCollector]. */
internal class FlowCollectContinuation(
    @JvmField val flow: Flow<Any?>,
    @JvmField val collector: ValueReceiver
) : suspend (CoroutineScope) -> Unit {
    /**
     * The scope is not used; this suspends until collecting from [flow] returns or throws.
     */
    override suspend fun invoke(scope: CoroutineScope) {
        flow.collect(ForwardingCollector(2, collector))
    }
}

/** Runs [block] with the scope this is invoked with. */
internal class ScopedBlockContinuation(
    @JvmField val block: ScopedBlock
) : suspend (CoroutineScope) -> Unit {
    override suspend fun invoke(scope: CoroutineScope) {
        block.invoke(scope)
    }
}
