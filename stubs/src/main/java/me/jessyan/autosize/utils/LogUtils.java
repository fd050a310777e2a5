/* Stand-in for AndroidAutoSize (me.jessyan.autosize.utils): LogUtils, logging through android.util.Log. */
package me.jessyan.autosize.utils;

import android.util.Log;

public final class LogUtils {
    private static final String TAG = "AndroidAutoSize";

    public static void d(String message) { Log.d(TAG, String.valueOf(message)); }

    public static void e(String message) { Log.e(TAG, String.valueOf(message)); }
}
