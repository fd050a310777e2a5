/* Stand-in for Bugly's upgrade module (com.tencent.bugly.beta): an update service with no version newer than the running app. */
package com.tencent.bugly.beta;

import android.widget.Toast;

import com.tencent.bugly.Bugly;

public final class Beta {
    public static void checkUpgrade() {
        Toast.makeText(Bugly.applicationContext, "当前已是最新版本", Toast.LENGTH_SHORT).show();
    }
}
