package com.ixsarex.yuanke.utils

import android.content.Context
import android.os.Environment
import java.io.File

object FileUtils {
    /** The app's external downloads directory, or files/download when there is no external storage. */
    @JvmStatic
    fun getExternalDownloadDir(context: Context): File =
        (context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS) ?: File(context.filesDir, "download"))
            .apply { mkdirs() }

    @JvmStatic
    fun isFileExists(file: File?): Boolean = file != null && file.exists()

    @JvmStatic
    fun isFileExists(path: String?): Boolean = !path.isNullOrEmpty() && File(path).exists()

    /** "http://a/b.mp3?x=1" -> "mp3"; "" when the last path segment has no dot. */
    @JvmStatic
    fun getFileExtension(path: String?): String {
        val name = path.orEmpty().substringBefore('?').substringAfterLast('/')
        return if (name.contains('.')) name.substringAfterLast('.') else ""
    }
}
