/*
 * Formats play times as minutes and seconds, with negative times counted as zero.
 */
package com.ixsarex.yuanke.utils

object StringUtils {
    /** Milliseconds as mm:ss, e.g. 75000 -> "01:15". */
    fun formatTime(ms: Long): String {
        val s = ms.coerceAtLeast(0) / 1000
        // Minutes can pass 59: 3,700,000 ms gives "61:40".
        return "%02d:%02d".format(s / 60, s % 60)
    }

    fun formatTime(ms: Int): String = formatTime(ms.toLong())
}
