// Stand-in for the video_player plugin's PlatformVideoViewFactory: only its player-provider type.
package io.flutter.plugins.videoplayer.platformview;

import io.flutter.plugins.videoplayer.VideoPlayer;

public class PlatformVideoViewFactory {
    public interface VideoPlayerProvider {
        VideoPlayer getVideoPlayer(Long playerId);
    }
}
