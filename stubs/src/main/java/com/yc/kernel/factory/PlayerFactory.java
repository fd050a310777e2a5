/* Stand-in for YCVideoPlayer's kernel (com.yc.kernel): creates the MediaPlayer-backed player a VideoPlayer drives. */
package com.yc.kernel.factory;

import android.content.Context;

import com.yc.kernel.impl.media.AndroidMediaPlayer;

public abstract class PlayerFactory<P extends AndroidMediaPlayer> {
    public abstract P createPlayer(Context context);
}
