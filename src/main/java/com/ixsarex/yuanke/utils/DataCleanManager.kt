/*
 * Measures and empties the app's internal and external cache directories. dirs drops a null
 * context or a missing external cache, and size sums file lengths recursively.
 */
package com.ixsarex.yuanke.utils

import android.content.Context
import com.ixsarex.yuanke.expand.getNoMoreThanTwoDigits
import java.io.File

/** The app's internal and external cache directories. */
object DataCleanManager {
    private fun dirs(context: Context?): List<File> = listOfNotNull(context?.cacheDir, context?.externalCacheDir)

    private fun size(f: File): Long = if (f.isDirectory) f.listFiles()?.sumOf { size(it) } ?: 0L else f.length()

    /** e.g. "1.25M". */
    fun getTotalCacheSize(context: Context?): String =
        (dirs(context).sumOf { size(it) } / (1024.0 * 1024.0)).getNoMoreThanTwoDigits() + "M"

    fun clearAllCache(context: Context?) {
        // Only each directory's entries are deleted; the directories themselves stay.
        dirs(context).forEach { dir -> dir.listFiles()?.forEach { it.deleteRecursively() } }
    }
}
