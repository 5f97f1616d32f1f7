// Stand-in for video_player's Pigeon-generated MessagesPigeonMethodCodec: the stand-in messenger passes values as they are.
package io.flutter.plugins.videoplayer

import io.flutter.plugin.common.MethodCodec

object MessagesPigeonMethodCodec : MethodCodec
