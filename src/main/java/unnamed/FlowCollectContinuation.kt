package unnamed

/** Collects [flow], handing each value to [collector] through a [ForwardingCollector]. */
internal class FlowCollectContinuation(
    @JvmField val flow: ValueStream,
    @JvmField val collector: ValueReceiver
) : suspend (LaunchScope) -> Unit {
    /**
     * The scope is not used; this suspends until collecting from [flow] returns or throws.
     */
    override suspend fun invoke(scope: LaunchScope) {
        flow.collect(ForwardingCollector(2, collector))
    }
}

/** Runs [block] with the scope this is invoked with. */
internal class ScopedBlockContinuation(
    @JvmField val block: ScopedBlock
) : suspend (BlockScope) -> Unit {
    override suspend fun invoke(scope: BlockScope) {
        block.invoke(scope)
    }
}
