package com.ixsarex.yuanke.base

import android.os.SystemClock
import android.view.View

/** The "lazy" in onLazyClick: a repeat click on the same view within 500 ms is dropped. */
class RepeatClickFilter {
    private var lastView: View? = null
    private var lastTime = 0L

    fun pass(v: View): Boolean {
        val now = SystemClock.elapsedRealtime()
        if (v === lastView && now - lastTime < 500) return false
        lastView = v
        lastTime = now
        return true
    }
}
