/*
 * Wraps a Flutter EventChannel that carries video player events, naming it per instance.
 * setStreamHandler adapts the caller's handler before installing it on that channel.
 */
package io.flutter.plugins.videoplayer

import io.flutter.plugin.common.BinaryMessenger
import io.flutter.plugin.common.EventChannel

class VideoEventsEventChannel(
    messenger: BinaryMessenger,
    instanceName: String = ""
) {
    private val channel: EventChannel

    init {
        // "player1" ends the channel name with "videoEvents.player1"; an empty name adds nothing.
        val separatedMessageChannelSuffix = if (instanceName.isNotEmpty()) ".$instanceName" else ""
        channel = EventChannel(
            messenger,
            "dev.flutter.pigeon.video_player_android.VideoEventChannel.videoEvents$separatedMessageChannelSuffix",
            MessagesPigeonMethodCodec
        )
    }

    fun setStreamHandler(streamHandler: VideoEventsStreamHandler?) {
        // Null passes through as null and clears the channel's handler.
        val actualStreamHandler = streamHandler?.let {
            MessagesPigeonStreamHandler(it)
        }
        channel.setStreamHandler(actualStreamHandler)
    }
}
