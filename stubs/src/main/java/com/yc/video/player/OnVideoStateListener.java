/* Stand-in for YCVideoPlayer's state listener (here in com.yc.video.player, where the app imports it).
   Play states: -1 error, 0 idle, 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, 6 buffering,
   7 buffered, 8 start aborted (mobile network). Player states: 1001 normal, 1002 full screen. */
package com.yc.video.player;

public interface OnVideoStateListener {
    void onPlayerStateChanged(int playerState);

    void onPlayStateChanged(int playState);
}
