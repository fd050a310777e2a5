/*
 * Gives a shared main-thread Handler and runs work on the main thread, straight away when already
 * on it.
 */
package com.ixsarex.yuanke.utils

import android.os.Handler
import android.os.Looper

object UIHandler {
    private val handler by lazy { Handler(Looper.getMainLooper()) }

    fun get(): Handler = handler

    fun runOnUiThread(r: Runnable) {
        if (Looper.myLooper() == Looper.getMainLooper()) r.run() else handler.post(r)
    }
}
