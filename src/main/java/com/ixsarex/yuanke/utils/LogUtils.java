package com.ixsarex.yuanke.utils;

import android.util.Log;

/** Static log helpers for Kotlin and Java callers; tag "YuanKe" unless one is given. */
public class LogUtils {
    private static final String TAG = "YuanKe";

    public static void d(String msg) { Log.d(TAG, String.valueOf(msg)); }

    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }

    public static void i(String msg) { Log.i(TAG, String.valueOf(msg)); }

    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }

    public static void e(String msg) { Log.e(TAG, String.valueOf(msg)); }
}
