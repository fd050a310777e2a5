/* Stand-in for YCVideoPlayer's per-video settings (com.yc.video.player): audio focus, background colour and the
   position (ms) to start from. */
package com.yc.video.player;

import android.graphics.Color;

public class VideoPlayerBuilder {
    Boolean enableAudioFocus;
    int backgroundColor = Color.BLACK;
    long skipPosition;

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final VideoPlayerBuilder b = new VideoPlayerBuilder();

        public Builder setEnableAudioFocus(boolean on) { b.enableAudioFocus = on; return this; }
        public Builder setPlayerBackgroundColor(int color) { b.backgroundColor = color; return this; }
        public Builder skipPositionWhenPlay(int ms) { b.skipPosition = ms; return this; }
        public VideoPlayerBuilder build() { return b; }
    }
}
