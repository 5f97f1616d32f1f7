package unnamed

/** A stream of values that hands each one to a [ValueCollector]. */
internal interface ValueStream {
    suspend fun collect(collector: ValueCollector)
}
