/* Stand-in for YCVideoPlayer's kernel (com.yc.kernel): picks a kernel factory by type, 1 Ijk, 2 MediaPlayer, 3 Exo. */
package com.yc.kernel.utils;

import com.yc.kernel.factory.PlayerFactory;
import com.yc.kernel.impl.exo.ExoPlayerFactory;
import com.yc.kernel.impl.ijk.IjkPlayerFactory;
import com.yc.kernel.impl.media.MediaPlayerFactory;

public class PlayerFactoryUtils {
    public static PlayerFactory<?> getPlayer(int type) {
        return type == 1 ? IjkPlayerFactory.create() : type == 3 ? ExoPlayerFactory.create() : MediaPlayerFactory.create();
    }
}
