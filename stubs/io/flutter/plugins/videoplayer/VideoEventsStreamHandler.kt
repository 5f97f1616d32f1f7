// Stand-in for video_player's Pigeon-generated VideoEventsStreamHandler: what a caller extends to send video events.
package io.flutter.plugins.videoplayer

import io.flutter.plugin.common.EventChannel

abstract class VideoEventsStreamHandler {
    abstract fun onListen(arguments: Any?, sink: EventChannel.EventSink)

    open fun onCancel(arguments: Any?) {}
}
