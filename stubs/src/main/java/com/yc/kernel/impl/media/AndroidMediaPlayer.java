/* Stand-in for YCVideoPlayer's kernel (com.yc.kernel): the kernel over Android's own android.media.MediaPlayer; the Ijk and Exo kernels are this one here. */
package com.yc.kernel.impl.media;

import android.media.MediaPlayer;

public class AndroidMediaPlayer extends MediaPlayer {
}
