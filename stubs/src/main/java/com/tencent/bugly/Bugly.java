/* Stand-in for the Bugly SDK (com.tencent.bugly): init keeps the application context for Beta's update check; no crash reports are sent. */
package com.tencent.bugly;

import android.content.Context;

public final class Bugly {
    public static Context applicationContext;

    public static void init(Context context, String appId, boolean isDebug) {
        applicationContext = context.getApplicationContext();
    }
}
