package unnamed

/** A block of work run with a [BlockScope]. */
internal fun interface ScopedBlock {
    suspend fun invoke(scope: BlockScope)
}
