/*
 * Checks whether a process with a given name is running, and makes 32-character UUID strings
 * without dashes.
 */
package com.ixsarex.yuanke.utils

import android.app.ActivityManager
import android.content.Context
import java.util.UUID

object SystemUtil {
    /** Whether a process named packageName is running. */
    fun isAppAlive(context: Context, packageName: String): Boolean {
        val am = context.getSystemService(Context.ACTIVITY_SERVICE) as ActivityManager
        // A null process list counts as not running.
        return am.runningAppProcesses?.any { it.processName == packageName } == true
    }

    fun getUUID(): String = UUID.randomUUID().toString().replace("-", "")
}
