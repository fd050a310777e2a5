/* Stand-in for YCVideoPlayer's kernel (com.yc.kernel): the IjkPlayer kernel, played here by android.media.MediaPlayer. */
package com.yc.kernel.impl.ijk;

import com.yc.kernel.impl.media.AndroidMediaPlayer;

public class IjkVideoPlayer extends AndroidMediaPlayer {
}
