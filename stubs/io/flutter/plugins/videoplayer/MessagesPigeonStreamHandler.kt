// Stand-in for video_player's Pigeon-generated MessagesPigeonStreamHandler: hands a channel's listen and cancel to a VideoEventsStreamHandler.
package io.flutter.plugins.videoplayer

import io.flutter.plugin.common.EventChannel

class MessagesPigeonStreamHandler(private val wrapper: VideoEventsStreamHandler) : EventChannel.StreamHandler {
    override fun onListen(arguments: Any?, events: EventChannel.EventSink) = wrapper.onListen(arguments, events)

    override fun onCancel(arguments: Any?) = wrapper.onCancel(arguments)
}
