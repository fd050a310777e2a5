/* Stand-in for YCVideoPlayer's kernel (com.yc.kernel): the ExoPlayer kernel, played here by android.media.MediaPlayer. */
package com.yc.kernel.impl.exo;

import com.yc.kernel.impl.media.AndroidMediaPlayer;

public class ExoMediaPlayer extends AndroidMediaPlayer {
}
