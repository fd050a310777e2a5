/* Stand-in for StarrySky's utility functions (com.lzx.starrysky.utils): class lookup by name and external-storage paths. */
package com.lzx.starrysky.utils

import android.os.Environment

fun getTargetClass(className: String): Class<*>? =
    try { Class.forName(className) } catch (e: ClassNotFoundException) { null }

fun toSdcardPath(path: String): String = Environment.getExternalStorageDirectory().absolutePath + "/" + path
