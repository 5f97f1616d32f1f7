package unnamed

import kotlinx.coroutines.Job
import kotlin.coroutines.CoroutineContext

/** Coroutine context keys. */
internal object CoroutineKeys {
    /** The key of the coroutine's [Job]. */
    @JvmField val JOB: CoroutineContext.Key<Job> = Job
}
