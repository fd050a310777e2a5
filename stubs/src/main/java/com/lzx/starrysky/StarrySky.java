/* Stand-in for StarrySky (com.lzx.starrysky): the init builder, the player control, the activity stack, the audio file cache and the player notification. */
package com.lzx.starrysky;

import android.app.Activity;
import android.app.Application;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.app.NotificationCompat;

import com.lzx.starrysky.manager.PlaybackStage;
import com.lzx.starrysky.notification.NotificationConfig;
import com.lzx.starrysky.notification.imageloader.ImageLoaderCallBack;
import com.lzx.starrysky.notification.imageloader.ImageLoaderStrategy;
import com.lzx.starrysky.utils.MD5;
import com.lzx.starrysky.utils.StarrySkyUtilsKt;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

public class StarrySky {
    private static final String CHANNEL = "starrysky", ACTION = "com.lzx.starrysky.NOTIFICATION_CONTROL";
    private static final int NOTICE_ID = 5157;
    private static final PlayerControl control = new PlayerControl();
    private static final List<Activity> activities = new ArrayList<>();
    private static final Set<String> loading = Collections.synchronizedSet(new HashSet<>());
    static Application app;
    static boolean autoFocus;
    private static boolean started, debug, openCache, notify;
    private static String cacheDir;
    private static long cacheMax = Long.MAX_VALUE;
    private static ImageLoaderStrategy imageLoader;
    private static GlobalPlaybackStageListener listener;
    private static NotificationConfig config;
    private static OkHttpClient http;
    private static SongInfo shownSong;
    private static boolean shownPlaying;
    private static String coverUrl;
    private static Bitmap cover;

    public static Builder init(Application application) {
        app = application;
        return new Builder();
    }

    public static PlayerControl with() { return control; }

    public static List<Activity> getActivityStack() { return activities; }

    public static class Builder {
        public Builder setOpenCache(boolean b) { openCache = b; return this; }
        public Builder setDebug(boolean b) { debug = b; return this; }
        public Builder setAutoManagerFocus(boolean b) { autoFocus = b; return this; }
        public Builder setCacheDestFileDir(String dir) { cacheDir = dir; return this; }
        public Builder setCacheMaxBytes(long max) { cacheMax = max; return this; }
        public Builder setImageLoader(ImageLoaderStrategy l) { imageLoader = l; return this; }
        public Builder setGlobalPlaybackStageListener(GlobalPlaybackStageListener l) { listener = l; return this; }
        public Builder setNotificationSwitch(boolean b) { notify = b; return this; }
        /** One notification style here, whatever the type. */
        public Builder setNotificationType(int type) { return this; }
        public Builder setNotificationConfig(NotificationConfig c) { config = c; return this; }

        /** Starts tracking activities and listening to the notification's buttons (once). */
        public void apply() {
            if (started) return;
            started = true;
            app.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
                @Override public void onActivityCreated(Activity a, Bundle b) { track(a); }
                @Override public void onActivityStarted(Activity a) { track(a); }
                @Override public void onActivityResumed(Activity a) {}
                @Override public void onActivityPaused(Activity a) {}
                @Override public void onActivityStopped(Activity a) {}
                @Override public void onActivitySaveInstanceState(Activity a, Bundle b) {}
                @Override public void onActivityDestroyed(Activity a) { activities.remove(a); }
            });
            BroadcastReceiver r = new BroadcastReceiver() {
                @Override public void onReceive(Context c, Intent i) {
                    String cmd = i.getStringExtra("cmd");
                    if ("prev".equals(cmd)) control.skipToPrevious();
                    else if ("next".equals(cmd)) control.skipToNext();
                    else if (control.isPlaying()) control.pauseMusic();
                    else control.restoreMusic();
                }
            };
            if (Build.VERSION.SDK_INT >= 33) app.registerReceiver(r, new IntentFilter(ACTION), Context.RECEIVER_NOT_EXPORTED);
            else app.registerReceiver(r, new IntentFilter(ACTION));
        }
    }

    private static void track(Activity a) { if (!activities.contains(a)) activities.add(a); }

    static void onStage(PlaybackStage st) {
        String s = st.getStage();
        if (debug) Log.d("StarrySky", s + " " + control.getNowPlayingSongId() + (st.getErrorMsg() == null ? "" : " " + st.getErrorMsg()));
        if ("PLAYING".equals(s) || "PAUSE".equals(s) || "IDLE".equals(s) && !st.isStop()) notice(st.getSongInfo(), "PLAYING".equals(s));
        else if ("ERROR".equals(s) || "IDLE".equals(s)) notice(null, false);
        if (listener != null) listener.onPlaybackStageChange(st);
    }

    /** Posts (or with no song cancels) the player notification: title, cover, prev/play-pause/next, tap to the config's target. */
    private static void notice(SongInfo s, boolean playing) {
        shownSong = s;
        shownPlaying = playing;
        if (!notify || app == null) return;
        NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        if (s == null) {
            nm.cancel(NOTICE_ID);
            return;
        }
        if (Build.VERSION.SDK_INT >= 26) nm.createNotificationChannel(new NotificationChannel(CHANNEL, "Player", NotificationManager.IMPORTANCE_LOW));
        NotificationConfig c = config != null ? config : new NotificationConfig();
        int f = PendingIntent.FLAG_UPDATE_CURRENT | (Build.VERSION.SDK_INT >= 23 ? PendingIntent.FLAG_IMMUTABLE : 0);
        String url = s.getSongCover();
        NotificationCompat.Builder b = new NotificationCompat.Builder(app, CHANNEL)
                .setSmallIcon(c.getIconRes()).setContentTitle(s.getSongName()).setContentText(s.getCourse_title())
                .setLargeIcon(url != null && url.equals(coverUrl) ? cover : null)
                .setOngoing(playing).setOnlyAlertOnce(true).setShowWhen(false)
                .addAction(c.getPrevRes(), "Previous", button("prev", 1, f))
                .addAction(playing ? c.getPauseRes() : c.getPlayRes(), playing ? "Pause" : "Play", button("play", 2, f))
                .addAction(c.getNextRes(), "Next", button("next", 3, f));
        Class<?> cls = c.getTargetClassName() == null ? null : StarrySkyUtilsKt.getTargetClass(c.getTargetClassName());
        if (cls != null) {
            Intent i = new Intent(app, cls).putExtra("songInfo", s).putExtra("bundleInfo", c.getTargetBundle());
            int m = c.getIntentMode();
            b.setContentIntent(m == 1 ? PendingIntent.getBroadcast(app, 0, i, f) : m == 2 ? PendingIntent.getService(app, 0, i, f)
                    : PendingIntent.getActivity(app, 0, i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK), f));
        }
        nm.notify(NOTICE_ID, b.build());
        if (imageLoader != null && url != null && !url.equals(coverUrl)) {
            coverUrl = url;
            cover = null;
            imageLoader.loadImage(app, url, new ImageLoaderCallBack() {
                @Override public void onBitmapLoaded(Bitmap bitmap) {
                    if (!url.equals(coverUrl)) return;
                    cover = bitmap;
                    if (shownSong != null) notice(shownSong, shownPlaying);
                }
                @Override public void onBitmapFailed(Drawable errorDrawable) {}
            });
        }
    }

    private static PendingIntent button(String cmd, int code, int flags) {
        return PendingIntent.getBroadcast(app, code, new Intent(ACTION).setPackage(app.getPackageName()).putExtra("cmd", cmd), flags);
    }

    /** Where to play url from: its cached copy if there is one; otherwise url, cached in the background when caching is on. */
    static String source(String url) {
        if (!openCache || cacheDir == null || url == null || !url.startsWith("http")) return url;
        File f = new File(cacheDir, MD5.hexdigest(url));
        if (f.isFile()) {
            f.setLastModified(System.currentTimeMillis());
            return f.getPath();
        }
        if (loading.add(url)) {
            Thread t = new Thread(() -> fetch(url, f), "StarrySky cache");
            t.setDaemon(true);
            t.start();
        }
        return url;
    }

    private static void fetch(String url, File f) {
        File tmp = new File(f.getPath() + ".tmp");
        try {
            synchronized (StarrySky.class) { if (http == null) http = new OkHttpClient(); }
            try (Response r = http.newCall(new Request.Builder().url(url).build()).execute()) {
                if (!r.isSuccessful() || r.body() == null) return;
                f.getParentFile().mkdirs();
                try (InputStream in = r.body().byteStream(); OutputStream out = new FileOutputStream(tmp)) {
                    byte[] buf = new byte[8192];
                    for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
                }
            }
            if (tmp.renameTo(f)) trim(f.getParentFile());
        } catch (Exception e) {
            if (debug) Log.w("StarrySky", "cache " + url, e);
        } finally {
            tmp.delete();
            loading.remove(url);
        }
    }

    /** Deletes the least recently used cached files while the cache is over its size. */
    private static synchronized void trim(File dir) {
        File[] files = dir.listFiles(x -> x.isFile() && !x.getName().endsWith(".tmp"));
        if (files == null) return;
        Arrays.sort(files, (a, b) -> Long.compare(a.lastModified(), b.lastModified()));
        long total = 0;
        for (File x : files) total += x.length();
        for (int i = 0; total > cacheMax && i < files.length; i++) {
            total -= files[i].length();
            files[i].delete();
        }
    }
}
