/* Stand-in for YCVideoPlayer's VideoViewManager (com.yc.video.player): holds the global VideoPlayerConfig. */
package com.yc.video.player;

import com.yc.video.config.VideoPlayerConfig;

public class VideoViewManager {
    private static VideoPlayerConfig config;

    public static void setConfig(VideoPlayerConfig c) { config = c; }

    public static VideoPlayerConfig getConfig() {
        if (config == null) config = VideoPlayerConfig.newBuilder().build();
        return config;
    }
}
