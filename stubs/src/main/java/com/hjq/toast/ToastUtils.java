/* Stand-in for Toast (com.hjq.toast): ToastUtils shows text as an android.widget.Toast on the main thread. */
package com.hjq.toast;

import android.app.Application;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

public final class ToastUtils {
    private static Application app;

    public static void init(Application application) { app = application; }

    public static void show(final CharSequence text) {
        if (app == null) throw new IllegalStateException("ToastUtils.init was not called");
        if (TextUtils.isEmpty(text)) return;
        // Uses the plain system toast, not the library's own styled toast view.
        if (Looper.myLooper() == Looper.getMainLooper()) Toast.makeText(app, text, Toast.LENGTH_SHORT).show();
        else new Handler(Looper.getMainLooper()).post(() -> show(text));
    }
}
