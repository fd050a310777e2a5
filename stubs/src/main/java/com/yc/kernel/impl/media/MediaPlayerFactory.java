/* Stand-in for YCVideoPlayer's kernel (com.yc.kernel): factory of the android.media.MediaPlayer kernel. */
package com.yc.kernel.impl.media;

import android.content.Context;

import com.yc.kernel.factory.PlayerFactory;

public class MediaPlayerFactory extends PlayerFactory<AndroidMediaPlayer> {
    public static MediaPlayerFactory create() { return new MediaPlayerFactory(); }

    @Override public AndroidMediaPlayer createPlayer(Context context) { return new AndroidMediaPlayer(); }
}
