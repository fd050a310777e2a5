/* Stand-in for YCVideoPlayer's CustomErrorView (com.yc.video.ui.view): shown on a play error; a tap retries. */
package com.yc.video.ui.view;

import android.content.Context;

import com.yc.video.player.VideoPlayer;

public class CustomErrorView extends StateView {
    public CustomErrorView(Context context) {
        super(context, "播放出错，点击重试");
        setOnClickListener(v -> { if (player() != null) player().start(); });
    }

    @Override public void onPlayStateChanged(int s) { setVisibility(s == VideoPlayer.STATE_ERROR ? VISIBLE : GONE); }
}
