/* Stand-in for StarrySky's NotificationConfig (com.lzx.starrysky.notification): the player notification's target and icons, built with create { ... }. */
package com.lzx.starrysky.notification

import android.os.Bundle

class NotificationConfig {
    var targetClassName: String? = null; private set
    var targetBundle: Bundle? = null; private set
    var intentMode = 0; private set
    var prevRes = android.R.drawable.ic_media_previous; private set
    var nextRes = android.R.drawable.ic_media_next; private set
    var playRes = android.R.drawable.ic_media_play; private set
    var pauseRes = android.R.drawable.ic_media_pause; private set
    var iconRes = android.R.drawable.ic_media_play; private set

    fun targetClass(f: () -> String) { targetClassName = f() }
    fun targetClassBundle(f: () -> Bundle) { targetBundle = f() }
    /** 0 starts an Activity, 1 sends a broadcast, 2 starts a Service. */
    fun pendingIntentMode(f: () -> Int) { intentMode = f() }
    fun skipPreviousDrawableRes(f: () -> Int) { prevRes = f() }
    fun skipNextDrawableRes(f: () -> Int) { nextRes = f() }
    fun playDrawableRes(f: () -> Int) { playRes = f() }
    fun pauseDrawableRes(f: () -> Int) { pauseRes = f() }
    fun smallIconRes(f: () -> Int) { iconRes = f() }

    companion object {
        fun create(init: NotificationConfig.() -> Unit) = NotificationConfig().apply(init)
    }
}
