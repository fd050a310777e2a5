/* Stand-in for YCVideoPlayer's CustomCompleteView (com.yc.video.ui.view): shown when playback completed; a tap replays. */
package com.yc.video.ui.view;

import android.content.Context;

import com.yc.video.player.VideoPlayer;

public class CustomCompleteView extends StateView {
    public CustomCompleteView(Context context) {
        super(context, "重新播放");
        setOnClickListener(v -> { if (player() != null) player().replay(); });
    }

    @Override public void onPlayStateChanged(int s) { setVisibility(s == VideoPlayer.STATE_COMPLETED ? VISIBLE : GONE); }
}
