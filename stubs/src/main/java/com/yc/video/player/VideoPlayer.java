/* Stand-in for YCVideoPlayer's VideoPlayer (com.yc.video.player), not generic here: a FrameLayout that plays one
   URL or file through the configured kernel (an android.media.MediaPlayer) on a TextureView, with a
   BasisVideoController on top, play states reported to the controller and an OnVideoStateListener. */
package com.yc.video.player;

import android.app.Activity;
import android.content.Context;
import android.graphics.SurfaceTexture;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.Surface;
import android.view.TextureView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.yc.kernel.factory.PlayerFactory;
import com.yc.kernel.impl.media.MediaPlayerFactory;
import com.yc.video.config.VideoPlayerConfig;
import com.yc.video.ui.view.BasisVideoController;

public class VideoPlayer extends FrameLayout implements TextureView.SurfaceTextureListener, AudioManager.OnAudioFocusChangeListener {
    public static final int STATE_ERROR = -1, STATE_IDLE = 0, STATE_PREPARING = 1, STATE_PREPARED = 2, STATE_PLAYING = 3,
            STATE_PAUSED = 4, STATE_COMPLETED = 5, STATE_BUFFERING = 6, STATE_BUFFERED = 7, STATE_START_ABORT = 8;
    public static final int PLAYER_NORMAL = 1001, PLAYER_FULL_SCREEN = 1002;

    private final FrameLayout box;
    private TextureView render;
    private Surface surface;
    private MediaPlayer mp;
    private BasisVideoController controller;
    private OnVideoStateListener listener;
    private VideoPlayerBuilder builder = VideoPlayerBuilder.newBuilder().build();
    private String url;
    private int state, scaleType, videoW, videoH;
    private long pos;
    private float speed = 1f;
    private boolean autoPlay, mobileOk, full, focusLost;

    public VideoPlayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        box = new FrameLayout(context) {
            /** Sizes the render view by the scale type: 1 16:9, 2 4:3, 3 fill, otherwise the video's own ratio. */
            @Override protected void onMeasure(int ws, int hs) {
                super.onMeasure(ws, hs);
                if (render == null) return;
                int w = getMeasuredWidth(), h = getMeasuredHeight();
                // Unlike the library, where type 4 shows the video at its own pixel size and type
                // 5 crops it to fill, both fall to the last case here and fit the video's ratio.
                float r = scaleType == 1 ? 16f / 9 : scaleType == 2 ? 4f / 3 : scaleType == 3 || videoH == 0 ? 0 : (float) videoW / videoH;
                if (r > 0) { if (w > h * r) w = (int) (h * r); else h = (int) (w / r); }
                render.measure(MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY), MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY));
            }
        };
        box.setBackgroundColor(builder.backgroundColor);
        addView(box, -1, -1);
    }

    public void setVideoBuilder(VideoPlayerBuilder b) { builder = b; box.setBackgroundColor(b.backgroundColor); }

    public void setController(BasisVideoController c) {
        if (controller != null) { box.removeView(controller); controller.setPlayer(null); }
        controller = c;
        if (c == null) return;
        if (c.getParent() != null) ((ViewGroup) c.getParent()).removeView(c);
        box.addView(c, -1, -1);
        c.setPlayer(this);
        c.setPlayState(state);
    }

    public void setOnStateChangeListener(OnVideoStateListener l) { listener = l; }

    public void setUrl(String u) { url = u; }

    public void setScreenScaleType(int type) { scaleType = type; box.requestLayout(); }

    public void setSpeed(float s) { speed = s; if (isPlaying()) applySpeed(); }

    public void start() { start(false); }

    /** Starts or continues; ignoreMobileNetwork lets a user go on after the mobile-network stop (state 8). */
    public void start(boolean ignoreMobileNetwork) {
        if (ignoreMobileNetwork) mobileOk = true;
        autoPlay = true;
        if (state == STATE_IDLE || state == STATE_ERROR || state == STATE_START_ABORT) prepare();
        else if (ready() && !mp.isPlaying()) play();
    }

    private void prepare() {
        VideoPlayerConfig cfg = VideoViewManager.getConfig();
        if (!cfg.mPlayOnMobileNetwork && !mobileOk && url != null && url.startsWith("http") && onMobile()) {
            setState(STATE_START_ABORT);
            return;
        }
        if (mp != null) mp.release();
        PlayerFactory<?> f = cfg.mPlayerFactory != null ? cfg.mPlayerFactory : MediaPlayerFactory.create();
        mp = f.createPlayer(getContext());
        mp.setOnPreparedListener(p -> {
            setState(STATE_PREPARED);
            long at = pos > 0 ? pos : builder.skipPosition;
            if (at > 0) p.seekTo((int) at);
            if (autoPlay) play(); else setState(STATE_PAUSED);
        });
        mp.setOnCompletionListener(p -> setState(STATE_COMPLETED));
        mp.setOnErrorListener((p, what, extra) -> { log("error " + what + "/" + extra); setState(STATE_ERROR); return true; });
        mp.setOnInfoListener((p, what, extra) -> {
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) setState(STATE_BUFFERING);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END) setState(STATE_BUFFERED);
            return true;
        });
        mp.setOnVideoSizeChangedListener((p, w, h) -> { videoW = w; videoH = h; box.requestLayout(); });
        if (render == null) {
            render = cfg.mRenderViewFactory != null ? cfg.mRenderViewFactory.createRenderView(getContext()) : new TextureView(getContext());
            render.setSurfaceTextureListener(this);
            box.addView(render, 0, new LayoutParams(-1, -1, Gravity.CENTER));
        }
        try {
            mp.setDataSource(url);
            if (surface != null) mp.setSurface(surface);
            setState(STATE_PREPARING);
            mp.prepareAsync();
        } catch (Exception e) {
            log("cannot play " + url + ": " + e);
            setState(STATE_ERROR);
        }
    }

    private void play() {
        Boolean f = builder.enableAudioFocus;
        if (f != null ? f : VideoViewManager.getConfig().mEnableAudioFocus)
            audio().requestAudioFocus(this, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        mp.start();
        applySpeed();
        setState(STATE_PLAYING);
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT >= 23) try {
            mp.setPlaybackParams(new PlaybackParams().setSpeed(speed));
        } catch (RuntimeException e) { log("speed: " + e); }
    }

    public void pause() {
        autoPlay = false;
        if (isPlaying()) { mp.pause(); setState(STATE_PAUSED); }
    }

    public void resume() {
        autoPlay = true;
        if (ready() && state != STATE_COMPLETED && !mp.isPlaying()) play();
    }

    public void togglePlay() { if (isPlaying()) pause(); else start(); }

    /** From the start again (complete view). */
    public void replay() {
        if (ready()) { mp.seekTo(0); autoPlay = true; play(); } else start();
    }

    public void release() {
        if (full) stopFullScreen();
        if (mp != null) { mp.release(); mp = null; }
        if (render != null) { box.removeView(render); render = null; }
        audio().abandonAudioFocus(this);
        pos = videoW = videoH = 0;
        if (state != STATE_IDLE) setState(STATE_IDLE);
    }

    public boolean onBackPressed() {
        if (!full) return false;
        stopFullScreen();
        return true;
    }

    /** In ms; after an error, the last position read while playing. */
    public long getCurrentPosition() {
        if (ready()) pos = mp.getCurrentPosition();
        return pos;
    }

    public long getDuration() { return ready() ? mp.getDuration() : 0; }

    public void seekTo(long ms) { if (ready()) mp.seekTo((int) ms); }

    public boolean isPlaying() { return ready() && mp.isPlaying(); }

    public int getPlayState() { return state; }

    public boolean isFullScreen() { return full; }

    /** Moves the picture and its controls over the whole window. */
    public void startFullScreen() {
        Activity a = getContext() instanceof Activity ? (Activity) getContext() : null;
        if (a == null || full) return;
        full = true;
        removeView(box);
        ((ViewGroup) a.getWindow().getDecorView()).addView(box, -1, -1);
        box.setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
        if (listener != null) listener.onPlayerStateChanged(PLAYER_FULL_SCREEN);
    }

    public void stopFullScreen() {
        if (!full) return;
        full = false;
        ((ViewGroup) box.getParent()).removeView(box);
        box.setSystemUiVisibility(0);
        addView(box, -1, -1);
        if (listener != null) listener.onPlayerStateChanged(PLAYER_NORMAL);
    }

    private boolean ready() {
        return mp != null && state != STATE_IDLE && state != STATE_PREPARING && state != STATE_ERROR && state != STATE_START_ABORT;
    }

    private void setState(int s) {
        state = s;
        log("play state " + s);
        if (controller != null) controller.setPlayState(s);
        if (listener != null) listener.onPlayStateChanged(s);
    }

    private boolean onMobile() {
        NetworkInfo n = ((ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
        return n != null && n.getType() == ConnectivityManager.TYPE_MOBILE;
    }

    private AudioManager audio() { return (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE); }

    private void log(String s) { if (VideoViewManager.getConfig().mLogEnabled) Log.d("VideoPlayer", s); }

    @Override public void onAudioFocusChange(int change) {
        if (change < 0 && isPlaying()) { pause(); focusLost = true; }
        else if (change > 0 && focusLost) { focusLost = false; resume(); }
    }

    @Override public void onSurfaceTextureAvailable(SurfaceTexture st, int w, int h) {
        surface = new Surface(st);
        if (mp != null) mp.setSurface(surface);
    }

    @Override public boolean onSurfaceTextureDestroyed(SurfaceTexture st) {
        if (mp != null) mp.setSurface(null);
        if (surface != null) surface.release();
        surface = null;
        return true;
    }

    @Override public void onSurfaceTextureSizeChanged(SurfaceTexture st, int w, int h) { }

    @Override public void onSurfaceTextureUpdated(SurfaceTexture st) { }
}
