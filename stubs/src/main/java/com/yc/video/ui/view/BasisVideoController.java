/* Stand-in for YCVideoPlayer's BasisVideoController (com.yc.video.ui.view): the layer over a VideoPlayer holding the
   control components; passes play states to them, shows the control bars and hides them while playing;
   changePlayType() adds the standard bottom bar (play/pause, time, seek bar, full screen). */
package com.yc.video.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.yc.video.player.VideoPlayer;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class BasisVideoController extends FrameLayout {
    private final List<InterControlView> parts = new ArrayList<>();
    private final Runnable hide = () -> setControlsShown(false);
    private VideoPlayer player;
    private int state;
    private boolean shown = true;

    public BasisVideoController(Context context) { super(context); }

    public <T extends View & InterControlView> void addControlComponent(T view) {
        parts.add(view);
        addView(view, view.getLayoutParams() != null ? view.getLayoutParams() : new LayoutParams(-1, -1));
        view.attach(this);
        view.onPlayStateChanged(state);
        view.onControlsShown(shown);
    }

    public void removeAllControlComponent() {
        for (InterControlView p : parts) removeView((View) p);
        parts.clear();
    }

    /** Switches to the standard on-demand controls: adds the bottom bar. */
    public void changePlayType() { addControlComponent(new BottomBar(getContext())); }

    public VideoPlayer getPlayer() { return player; }

    public void setPlayer(VideoPlayer p) { player = p; }

    public void setPlayState(int s) {
        state = s;
        for (InterControlView p : parts) p.onPlayStateChanged(s);
        setControlsShown(true);
    }

    public void toggleControls() { setControlsShown(!shown); }

    private void setControlsShown(boolean v) {
        shown = v;
        removeCallbacks(hide);
        for (InterControlView p : parts) p.onControlsShown(v);
        if (v && state == VideoPlayer.STATE_PLAYING) postDelayed(hide, 4000);
    }

    @Override public boolean onTouchEvent(MotionEvent e) {
        for (InterControlView p : parts) if (p.onControllerTouch(e)) return true;
        return super.onTouchEvent(e);
    }

    private static String time(long ms) { return String.format(Locale.US, "%02d:%02d", ms / 60000, ms / 1000 % 60); }

    static class BottomBar extends LinearLayout implements InterControlView {
        private final ImageView play;
        private final TextView cur, total, full;
        private final SeekBar bar;
        private BasisVideoController c;
        private int st;
        private boolean dragging;
        private final Runnable tick = new Runnable() {
            @Override public void run() { update(); postDelayed(this, 500); }
        };

        BottomBar(Context x) {
            super(x);
            setLayoutParams(new FrameLayout.LayoutParams(-1, -2, Gravity.BOTTOM));
            setGravity(Gravity.CENTER_VERTICAL);
            setBackgroundColor(0x80000000);
            play = new ImageView(x);
            play.setOnClickListener(v -> c.getPlayer().togglePlay());
            addView(play);
            addView(cur = label(x));
            bar = new SeekBar(x);
            bar.setMax(1000);
            bar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
                @Override public void onProgressChanged(SeekBar s, int p, boolean user) { }
                @Override public void onStartTrackingTouch(SeekBar s) { dragging = true; }
                @Override public void onStopTrackingTouch(SeekBar s) {
                    dragging = false;
                    VideoPlayer v = c.getPlayer();
                    if (v != null) v.seekTo(v.getDuration() * s.getProgress() / 1000);
                }
            });
            addView(bar, new LayoutParams(0, -2, 1));
            addView(total = label(x));
            addView(full = label(x));
            full.setOnClickListener(v -> {
                VideoPlayer p = c.getPlayer();
                if (p.isFullScreen()) p.stopFullScreen(); else p.startFullScreen();
                update();
            });
        }

        private static TextView label(Context x) {
            TextView t = new TextView(x);
            t.setTextColor(Color.WHITE);
            t.setPadding(12, 12, 12, 12);
            return t;
        }

        void update() {
            VideoPlayer p = c.getPlayer();
            if (p == null) return;
            long d = p.getDuration(), at = p.getCurrentPosition();
            if (!dragging) bar.setProgress(d > 0 ? (int) (at * 1000 / d) : 0);
            cur.setText(time(at));
            total.setText(time(d));
            full.setText(p.isFullScreen() ? "退出全屏" : "全屏");
        }

        @Override public void attach(BasisVideoController controller) { c = controller; }

        @Override public void onPlayStateChanged(int s) {
            st = s;
            play.setImageResource(s == VideoPlayer.STATE_PLAYING ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
            removeCallbacks(tick);
            if (s >= VideoPlayer.STATE_PREPARED && s <= VideoPlayer.STATE_BUFFERED) post(tick);
        }

        @Override public void onControlsShown(boolean v) {
            setVisibility(v && st >= VideoPlayer.STATE_PREPARED && st <= VideoPlayer.STATE_BUFFERED ? VISIBLE : GONE);
        }
    }
}
