package unnamed

import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector
import kotlin.coroutines.Continuation
import kotlin.coroutines.coroutineContext
import kotlin.coroutines.resume

/**
 * Holds a single state value that collectors observe; setting a value equal to the
 * current one does nothing. `null` is stored as [FlowSymbols.NULL_VALUE].
 */
internal class StateStream(initialState: Any?) : Flow<Any?>, FlowCollector<Any?> {
    override suspend fun emit(value: Any?) = updateState(value)

    @Volatile
    private var state: Any? = initialState
    private var slots: Array<Slot?>? = null // allocated when needed
    private var activeCount = 0
    private var nextIndex = 0
    private var sequence = 0 // serializes updates, value is even when not being updated

    fun updateState(value: Any?) {
        val newState = value ?: FlowSymbols.NULL_VALUE
        var curSequence: Int
        var curSlots: Array<Slot?>?
        synchronized(this) {
            val oldState = state
            // Compared with ==, so an equal but distinct object counts as no change and wakes no
            // collector.
            if (oldState == newState) return // Don't do anything if the state didn't change.
            state = newState
            curSequence = sequence
            if (curSequence and 1 != 0) { // Odd: an update in progress will notify the collectors.
                sequence = curSequence + 2 // Stays odd, so that update sees the change.
                return
            }
            curSequence++ // Odd now: this call notifies the collectors.
            sequence = curSequence
            curSlots = slots
        }
        // Collectors are resumed outside the lock; only the sequence check below is synchronized.
        while (true) {
            curSlots?.forEach { it?.value?.resumeSlot() } // Notify all subscribers of the new value.
            synchronized(this) {
                val curSeq = sequence
                // If sequence is unchanged, no update came in while notifying. For example, 4
                // becomes 5 before notifying and 6 here; if a nested update raised it to 7, the
                // loop runs again and ends at 8.
                if (curSeq == curSequence) {
                    sequence = curSequence + 1 // No nested update, done.
                    return
                }
                curSequence = curSeq
                curSlots = slots
            } // Otherwise, retry as a nested update has occurred.
        }
    }

    private fun AtomicReference<Any?>.resumeSlot() {
        while (true) { // slot could have been released as we are looking at it, check for it
            val value = get() ?: break
            // Slot states are null for free, PENDING for no waiting collector and no news, RESUMED
            // for an update that arrived, and a Continuation for a suspended collector.
            when (value) {
                FlowSymbols.RESUMED -> return // already resumed
                FlowSymbols.PENDING -> if (compareAndSet(value, FlowSymbols.RESUMED)) return
                else -> if (compareAndSet(value, FlowSymbols.PENDING)) {
                    (value as Continuation<Unit>).resume(Unit)
                    return
                }
            }
        }
    }

    private fun allocateSlot(): Slot {
        synchronized(this) {
            val slots = when (val curSlots = slots) {
                // Two slots at first, doubled only when all are active: 2, then 4, then 8.
                null -> Array<Slot?>(2) { null }.also { slots = it }
                else -> if (activeCount >= curSlots.size) {
                    curSlots.copyOf(2 * curSlots.size).also { slots = it }
                } else curSlots
            }
            var nextIndex = nextIndex
            // This ends because activeCount is below the array size here, so a free slot exists.
            while (true) { // Looping over the array to find a free slot.
                val availableSlot = slots[nextIndex] ?: Slot().also { slots[nextIndex] = it }
                if (++nextIndex >= slots.size) nextIndex = 0
                if (availableSlot.value.get() === null) {
                    availableSlot.value.set(FlowSymbols.PENDING)
                    this.nextIndex = nextIndex
                    activeCount++
                    return availableSlot // Found free slot, use it.
                }
            }
        }
    }

    @OptIn(kotlinx.coroutines.InternalCoroutinesApi::class) // for Job.getCancellationException
    override suspend fun collect(collector: FlowCollector<Any?>): Nothing {
        val slot = allocateSlot()
        try {
            val job = coroutineContext[Job]
            var oldStateValue: Any? = null
            while (true) {
                val newState = state
                if (job != null && !job.isActive) throw job.getCancellationException()
                // The state is never null (null is stored as NULL_VALUE), so a null oldStateValue
                // means nothing has been emitted yet and the first value always goes out.
                if (oldStateValue == null || oldStateValue != newState) { // emit only changed values
                    collector.emit(if (newState === FlowSymbols.NULL_VALUE) null else newState)
                    oldStateValue = newState
                }
                // RESUMED means an update arrived during emit, so the loop reads the state again
                // instead of suspending.
                if (slot.value.getAndSet(FlowSymbols.PENDING) === FlowSymbols.RESUMED) continue // an update arrived meanwhile
                slot.awaitPending()
            }
        } finally {
            synchronized(this) {
                --activeCount
                // With no active collectors, the free-slot search starts again from index 0.
                if (activeCount == 0) nextIndex = 0
                // A null value frees the slot for reuse, and resumeSlot skips it.
                slot.value.set(null)
            }
        }
    }
}
