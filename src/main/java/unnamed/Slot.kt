package unnamed

import kotlinx.coroutines.suspendCancellableCoroutine
import java.util.concurrent.atomic.AtomicReference
import kotlin.coroutines.resume

/** One collector's place in a [StateStream]; [value] holds the states its comments name. */
internal class Slot {
    @JvmField val value = AtomicReference<Any?>(null)

    /**
     * Suspends until the stream resumes this slot; returns at once when an update already
     * arrived ([FlowSymbols.RESUMED]).
     */
    suspend fun awaitPending(): Unit = suspendCancellableCoroutine { cont ->
        if (value.compareAndSet(FlowSymbols.PENDING, cont)) return@suspendCancellableCoroutine
        cont.resume(Unit) // RESUMED: the update came in before we could wait.
    }
}
