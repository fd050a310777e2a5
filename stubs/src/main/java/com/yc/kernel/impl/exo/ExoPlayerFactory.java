/* Stand-in for YCVideoPlayer's kernel (com.yc.kernel): factory of the ExoPlayer kernel (MediaPlayer-backed here). */
package com.yc.kernel.impl.exo;

import android.content.Context;

import com.yc.kernel.factory.PlayerFactory;

public class ExoPlayerFactory extends PlayerFactory<ExoMediaPlayer> {
    public static ExoPlayerFactory create() { return new ExoPlayerFactory(); }

    @Override public ExoMediaPlayer createPlayer(Context context) { return new ExoMediaPlayer(); }
}
