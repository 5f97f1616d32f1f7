/*
 * Checks how VideoEventsEventChannel names the channel it registers its stream handler on: the
 * base name followed by "." and the suffix when one is given, the bare base name otherwise. listen
 * reports whether a handler is registered under a name and, if so, runs its onListen with the
 * given arguments and sink, so the events the handler emits land in received in order.
 */
package io.flutter.plugins.videoplayer

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test

class VideoEventsEventChannelTest {
    private val base = "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents"

    @Test
    fun listenerOnNamedChannelReceivesHandlerEvents() {
        val messenger = BinaryMessenger()
        val received = mutableListOf<Any?>()
        val sink = object : EventChannel.EventSink {
            override fun success(event: Any?) { received.add(event) }
            override fun error(errorCode: String?, errorMessage: String?, errorDetails: Any?) { received.add(errorCode) }
            override fun endOfStream() { received.add("end") }
        }
        val channel = VideoEventsEventChannel(messenger, "main")
        channel.setStreamHandler(object : VideoEventsStreamHandler() {
            override fun onListen(arguments: Any?, sink: EventChannel.EventSink) {
                sink.success(mapOf("event" to "initialized", "args" to arguments))
                sink.endOfStream()
            }
        })
        // Only the "main" channel has a handler, so listening on the bare base name finds none.
        assertFalse(messenger.listen(base, null, sink))
        assertTrue(messenger.listen("$base.main", 7, sink))
        // The listen argument 7 reaches onListen unchanged, and endOfStream is recorded as "end"
        // after the event.
        assertEquals(listOf(mapOf("event" to "initialized", "args" to 7), "end"), received)

        channel.setStreamHandler(null)
        // Setting a null handler removes the registration, so the suffixed name stops answering.
        assertFalse(messenger.listen("$base.main", null, sink))
        VideoEventsEventChannel(messenger).setStreamHandler(object : VideoEventsStreamHandler() {
            override fun onListen(arguments: Any?, sink: EventChannel.EventSink) = sink.success("base")
        })
        assertTrue(messenger.listen(base, null, sink))
        assertEquals("base", received.last())
    }
}
