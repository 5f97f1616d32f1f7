package unnamed

import kotlinx.coroutines.CoroutineStart
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import kotlinx.coroutines.yield
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test

class StateStreamTest {
    @Test
    fun collectorSeesInitialAndChangedStatesUntilCancelled() = runBlocking {
        val stream = StateStream("a")
        val seen = ArrayList<Any?>()
        val job = launch(start = CoroutineStart.UNDISPATCHED,
            block = FlowCollectContinuation(stream, ValueReceiver { seen.add(it) }))
        for (value in listOf("b", "b", String(charArrayOf('b')), null, null, "c")) {
            stream.updateState(value)
            yield()
        }
        stream.updateState("d") // Two updates before the collector runs: it sees only the last.
        stream.updateState("e")
        yield()
        job.cancel()
        job.join()
        stream.updateState("f")
        yield()
        assertEquals(listOf("a", "b", null, "c", "e"), seen)
        assertTrue(job.isCancelled)
    }

    @Test
    fun updatesMadeWhileNotifyingReachEveryCollector() = runBlocking {
        val stream = StateStream(0)
        // Unconfined collectors run inside updateState, so the first one's update is nested.
        val first = ArrayList<Any?>()
        val jobs = mutableListOf(launch(Dispatchers.Unconfined,
            block = FlowCollectContinuation(stream, ValueReceiver {
                first.add(it)
                if (it == 1) stream.updateState(2)
            })))
        val others = List(2) { ArrayList<Any?>() } // Three collectors grow the slots from 2 to 4.
        others.forEach { list ->
            jobs += launch(Dispatchers.Unconfined,
                block = FlowCollectContinuation(stream, ValueReceiver { list.add(it) }))
        }
        stream.updateState(1)
        assertEquals(listOf(0, 1, 2), first)
        others.forEach { assertEquals(listOf(0, 2), it) }
        jobs.forEach { it.cancel() }
        jobs.forEach { it.join() }
        // A freed slot is reused, and an update made while its first value is emitted (the slot
        // is RESUMED, no update in progress) is not missed.
        val later = ArrayList<Any?>()
        val job = launch(Dispatchers.Unconfined,
            block = FlowCollectContinuation(stream, ValueReceiver {
                later.add(it)
                if (it == 2) stream.updateState(3)
            }))
        assertEquals(listOf(2, 3), later)
        job.cancel()
    }
}
