// Stand-in for the video_player plugin's VideoPlayer: the app only looks players up by id.
package io.flutter.plugins.videoplayer;

public class VideoPlayer {
}
