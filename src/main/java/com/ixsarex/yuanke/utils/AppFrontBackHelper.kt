package com.ixsarex.yuanke.utils

import android.app.Activity
import android.app.Application
import android.os.Bundle

/**
 * Reports the app going to the background (last started activity stopped) and back to the front.
 * The callbacks object is shared, so a fresh helper's unRegister removes the previous one.
 */
class AppFrontBackHelper {
    interface OnAppStatusListener {
        fun onFront()
        fun onBack()
    }

    companion object {
        private var listener: OnAppStatusListener? = null
        private var started = 0
        private val callbacks = object : Application.ActivityLifecycleCallbacks {
            override fun onActivityStarted(activity: Activity) {
                if (++started == 1) listener?.onFront()
            }

            override fun onActivityStopped(activity: Activity) {
                if (started > 0 && --started == 0) listener?.onBack()
            }

            override fun onActivityCreated(activity: Activity, savedInstanceState: Bundle?) {}
            override fun onActivityResumed(activity: Activity) {}
            override fun onActivityPaused(activity: Activity) {}
            override fun onActivitySaveInstanceState(activity: Activity, outState: Bundle) {}
            override fun onActivityDestroyed(activity: Activity) {}
        }
    }

    fun register(application: Application, listener: OnAppStatusListener) {
        AppFrontBackHelper.listener = listener
        application.registerActivityLifecycleCallbacks(callbacks)
    }

    fun unRegister(application: Application) {
        application.unregisterActivityLifecycleCallbacks(callbacks)
        listener = null
    }
}
