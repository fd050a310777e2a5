/* Stand-in for StarrySky's player control (com.lzx.starrysky, StarrySky.with()): a play list played through android.media.MediaPlayer, reporting stage changes. */
package com.lzx.starrysky;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.PlaybackParams;
import android.os.Build;

import com.lzx.starrysky.manager.PlaybackStage;

import java.util.ArrayList;
import java.util.List;

public class PlayerControl {
    private static final int IDLE = 0, PREPARING = 1, PLAYING = 2, PAUSED = 3;
    private final List<SongInfo> list = new ArrayList<>();
    private final AudioManager.OnAudioFocusChangeListener focus = change -> { if (change < 0) pauseMusic(); };
    private SongInfo now;
    private MediaPlayer mp;
    private boolean prepared, local;
    private int state = IDLE, buffered;
    private float speed = 1f;
    private long pendingSeek = -1;

    PlayerControl() {}

    public List<SongInfo> getPlayList() { return new ArrayList<>(list); }

    public void updatePlayList(List<SongInfo> songs) {
        list.clear();
        if (songs != null) list.addAll(songs);
    }

    /** Plays the song (added to the list if absent); the song already loaded resumes instead of restarting. */
    public void playMusicByInfo(SongInfo info) {
        if (info == null) return;
        if (indexOf(info.getSongId()) < 0) list.add(info);
        if (mp != null && now != null && same(now.getSongId(), info.getSongId())) {
            now = info;
            if (prepared && state != PLAYING) start();
        } else {
            play(info);
        }
    }

    public void pauseMusic() {
        if (state != PLAYING) return;
        try { mp.pause(); } catch (IllegalStateException ignored) {}
        state = PAUSED;
        emit("PAUSE", false, null);
    }

    public void restoreMusic() {
        if (prepared) {
            if (state != PLAYING) start();
        } else if (mp == null && now != null) {
            play(now);
        }
    }

    public void stopMusic() {
        if (mp == null) return;
        state = IDLE;
        emit("IDLE", true, null);
        release();
    }

    public void seekTo(long pos) {
        if (prepared) mp.seekTo((int) pos);
        else if (mp != null) pendingSeek = pos;
    }

    public void skipToNext() { if (isSkipToNextEnabled()) play(list.get(current() + 1)); }

    public void skipToPrevious() { if (isSkipToPreviousEnabled()) play(list.get(current() - 1)); }

    /**
     * Next and previous follow list order and stop at its ends, since this stub has no repeat mode
     * as the library has.
     */
    public boolean isSkipToNextEnabled() { int i = current(); return i >= 0 && i < list.size() - 1; }

    public boolean isSkipToPreviousEnabled() { return current() > 0; }

    /** refer: multiply the current speed; otherwise set it. */
    public void onDerailleur(boolean refer, float multiple) {
        speed = refer ? speed * multiple : multiple;
        applySpeed();
    }

    public boolean isPlaying() { return state == PLAYING; }

    public boolean isPaused() { return state == PAUSED; }

    public long getPlayingPosition() { return prepared ? mp.getCurrentPosition() : 0; }

    public long getDuration() { return prepared ? Math.max(0, mp.getDuration()) : 0; }

    public long getBufferedPosition() { return local ? getDuration() : getDuration() * buffered / 100; }

    public SongInfo getNowPlayingSongInfo() { return now; }

    public String getNowPlayingSongId() { return now == null || now.getSongId() == null ? "" : now.getSongId(); }

    public int getAudioSessionId() { return mp == null ? 0 : mp.getAudioSessionId(); }

    public boolean isCurrMusicIsPlaying(String songId) { return isPlaying() && songId != null && songId.equals(getNowPlayingSongId()); }

    private void play(SongInfo s) {
        boolean switched = now == null || !same(now.getSongId(), s.getSongId());
        release();
        now = s;
        if (switched) emit("SWITCH", false, null);
        // Playback runs on android.media.MediaPlayer in the calling process, while the library's
        // default player is ExoPlayer behind its own media service.
        MediaPlayer p = mp = new MediaPlayer();
        p.setOnPreparedListener(x -> {
            if (x != mp) return;
            prepared = true;
            if (pendingSeek >= 0) x.seekTo((int) pendingSeek);
            pendingSeek = -1;
            start();
        });
        p.setOnCompletionListener(x -> {
            if (x != mp || state != PLAYING) return;
            state = IDLE;
            emit("IDLE", false, null);
        });
        p.setOnErrorListener((x, what, extra) -> {
            if (x == mp) fail("MediaPlayer error " + what + ", " + extra);
            return true;
        });
        p.setOnBufferingUpdateListener((x, percent) -> buffered = percent);
        p.setOnInfoListener((x, what, extra) -> {
            if (x != mp) return false;
            if (what == MediaPlayer.MEDIA_INFO_BUFFERING_START) emit("BUFFERING", false, null);
            else if (what == MediaPlayer.MEDIA_INFO_BUFFERING_END && state == PLAYING) emit("PLAYING", false, null);
            return false;
        });
        try {
            String src = StarrySky.source(s.getSongUrl());
            local = src == null || !src.startsWith("http");
            p.setDataSource(src);
            state = PREPARING;
            emit("BUFFERING", false, null);
            p.prepareAsync();
        } catch (Exception e) {
            fail(String.valueOf(e.getMessage()));
        }
    }

    private void start() {
        AudioManager am = audio();
        if (am != null && StarrySky.autoFocus) am.requestAudioFocus(focus, AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);
        try {
            mp.start();
        } catch (IllegalStateException e) {
            fail(String.valueOf(e.getMessage()));
            return;
        }
        state = PLAYING;
        applySpeed();
        emit("PLAYING", false, null);
    }

    private void applySpeed() {
        if (Build.VERSION.SDK_INT < 23 || state != PLAYING) return;
        try { mp.setPlaybackParams(new PlaybackParams().setSpeed(speed)); } catch (RuntimeException ignored) {}
    }

    private void fail(String msg) {
        release();
        emit("ERROR", false, msg);
    }

    private void release() {
        if (mp != null) {
            try { mp.release(); } catch (RuntimeException ignored) {}
            AudioManager am = audio();
            if (am != null && StarrySky.autoFocus) am.abandonAudioFocus(focus);
        }
        mp = null;
        prepared = false;
        state = IDLE;
        buffered = 0;
        pendingSeek = -1;
    }

    private AudioManager audio() {
        Context c = StarrySky.app;
        return c == null ? null : (AudioManager) c.getSystemService(Context.AUDIO_SERVICE);
    }

    private void emit(String stage, boolean stop, String err) {
        StarrySky.onStage(new PlaybackStage(stage, stop, now, err));
    }

    private int current() { return now == null ? -1 : indexOf(now.getSongId()); }

    private int indexOf(String id) {
        for (int i = 0; i < list.size(); i++) if (same(list.get(i).getSongId(), id)) return i;
        return -1;
    }

    private static boolean same(String a, String b) { return a == null ? b == null : a.equals(b); }
}
