/* Stand-in for StarrySky's TimerTaskManager (com.lzx.starrysky.utils): runs a task on the main thread once a second. */
package com.lzx.starrysky.utils;

import android.os.Handler;
import android.os.Looper;

public class TimerTaskManager {
    private final Handler handler = new Handler(Looper.getMainLooper());
    private Runnable task;
    private final Runnable tick = new Runnable() {
        @Override public void run() {
            if (task == null) return;
            task.run();
            handler.postDelayed(this, 1000);
        }
    };

    public void setUpdateProgressTask(Runnable r) { task = r; }

    public void startToUpdateProgress() {
        handler.removeCallbacks(tick);
        handler.post(tick);
    }

    public void removeUpdateProgressTask() {
        handler.removeCallbacks(tick);
        task = null;
    }
}
