/* Stand-in for YCVideoPlayer's global player config (com.yc.video.config): kernel factory, logging, mobile-network
   and audio-focus settings read by every VideoPlayer when it starts a video. */
package com.yc.video.config;

import android.content.Context;
import android.view.TextureView;

import com.yc.kernel.factory.PlayerFactory;

public class VideoPlayerConfig {
    /** Read by name through reflection by the app; a null factory means the MediaPlayer kernel. */
    public PlayerFactory<?> mPlayerFactory;
    public boolean mLogEnabled, mPlayOnMobileNetwork = true, mEnableAudioFocus = true;
    /** Makes the render view; null means a plain TextureView. */
    public RenderViewFactory mRenderViewFactory;

    public interface RenderViewFactory { TextureView createRenderView(Context context); }

    public static Builder newBuilder() { return new Builder(); }

    public static class Builder {
        private final VideoPlayerConfig c = new VideoPlayerConfig();

        /** Players use their own view's context; accepted for the caller's chain. */
        public Builder setContext(Context context) { return this; }
        public Builder setLogEnabled(boolean b) { c.mLogEnabled = b; return this; }
        public Builder setPlayerFactory(PlayerFactory<?> f) { c.mPlayerFactory = f; return this; }
        public Builder setPlayOnMobileNetwork(boolean b) { c.mPlayOnMobileNetwork = b; return this; }
        public Builder setEnableAudioFocus(boolean b) { c.mEnableAudioFocus = b; return this; }
        /** No effect here: full screen (the bottom bar's button) neither rotates by sensor nor pads for cutouts. */
        public Builder setAdaptCutout(boolean b) { return this; }
        public Builder setEnableOrientation(boolean b) { return this; }
        public Builder setRenderViewFactory(RenderViewFactory f) { c.mRenderViewFactory = f; return this; }
        public VideoPlayerConfig build() { return c; }
    }
}
