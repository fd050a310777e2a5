/* Stand-in for RxEasyHttp (com.zhouyou.http): its logger, on android.util.Log when debug is on. */
package com.zhouyou.http.utils;

import android.util.Log;

public final class HttpLog {
    public static String tag = "RxEasyHttp";
    public static boolean enabled;

    public static void i(String msg) {
        if (enabled) Log.i(tag, String.valueOf(msg));
    }
}
