package unnamed

import kotlinx.coroutines.CoroutineScope

/** A block of work run with a [CoroutineScope]. */
internal fun interface ScopedBlock {
    suspend fun invoke(scope: CoroutineScope)
}
