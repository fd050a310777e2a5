/* Stand-in for YCVideoPlayer's CustomPrepareView (com.yc.video.ui.view): covers the player before playback (idle,
   loading, stopped on a mobile network); setClickStart() makes a tap start (or go on over mobile data). */
package com.yc.video.ui.view;

import android.content.Context;

import com.yc.video.player.VideoPlayer;

public class CustomPrepareView extends StateView {
    public CustomPrepareView(Context context) { super(context, ""); }

    public void setClickStart() { setOnClickListener(v -> { if (player() != null) player().start(true); }); }

    @Override public void onPlayStateChanged(int s) {
        boolean idle = s == VideoPlayer.STATE_IDLE, abort = s == VideoPlayer.STATE_START_ABORT;
        setVisibility(idle || abort || s == VideoPlayer.STATE_PREPARING ? VISIBLE : GONE);
        text.setText(idle ? "点击播放" : abort ? "正在使用移动网络，点击继续播放" : "加载中…");
    }
}
