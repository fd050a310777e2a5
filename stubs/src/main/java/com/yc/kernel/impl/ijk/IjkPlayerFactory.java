/* Stand-in for YCVideoPlayer's kernel (com.yc.kernel): factory of the IjkPlayer kernel (MediaPlayer-backed here). */
package com.yc.kernel.impl.ijk;

import android.content.Context;

import com.yc.kernel.factory.PlayerFactory;

public class IjkPlayerFactory extends PlayerFactory<IjkVideoPlayer> {
    public static IjkPlayerFactory create() { return new IjkPlayerFactory(); }

    @Override public IjkVideoPlayer createPlayer(Context context) { return new IjkVideoPlayer(); }
}
