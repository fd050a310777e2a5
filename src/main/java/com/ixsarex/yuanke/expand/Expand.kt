package com.ixsarex.yuanke.expand

import android.os.SystemClock
import android.view.View
import android.widget.ImageView
import androidx.annotation.DrawableRes
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.utils.GsonUtils
import com.lzx.starrysky.SongInfo
import java.math.BigDecimal
import java.math.RoundingMode

/** Runs block on a click unless the previous accepted click was less than time ms ago. */
fun <T : View> T.clickWithTrigger(time: Long = 600, block: (T) -> Unit) {
    var last: Long? = null
    setOnClickListener {
        val now = SystemClock.elapsedRealtime()
        if (last == null || now - last!! >= time) {
            last = now
            @Suppress("UNCHECKED_CAST")
            block(it as T)
        }
    }
}

/** 99.0 -> "99", 12.5 -> "12.5", 100 / 3.0 -> "33.33". */
fun Double.getNoMoreThanTwoDigits(): String =
    BigDecimal.valueOf(this).setScale(2, RoundingMode.HALF_UP).stripTrailingZeros().toPlainString()

fun ImageView.glidImage(@DrawableRes res: Int) {
    GlideApp.with(this).load(res).into(this)
}

/** A vertical list, or a grid of spanCount columns. */
fun RecyclerView.initRecyclerView(isGrid: Boolean, adapter: RecyclerView.Adapter<*>, spanCount: Int = 1) {
    layoutManager = if (isGrid) GridLayoutManager(context, spanCount) else LinearLayoutManager(context)
    this.adapter = adapter
}

/**
 * One audio entry (type 1) per lesson; a downloaded lesson plays from its file. The whole course
 * travels as JSON in courseStr. A null course gives an empty list.
 */
fun Course?.transSongInfo(): MutableList<SongInfo> {
    val course = this ?: return mutableListOf()
    val courseStr = GsonUtils.toJson(course)
    return course.lessons.orEmpty().map { lesson ->
        SongInfo().apply {
            songId = lesson.lesson_id
            songUrl = if (lesson.lesson_filepath.isNullOrEmpty()) lesson.lesson_fileurl else lesson.lesson_filepath
            songName = lesson.lesson_title
            songCover = course.course_imgurl
            course_title = course.course_title
            this.courseStr = courseStr
            albumId = course.course_id
            detail = lesson.lesson_detail
            done = lesson.lesson_done.toLong()
            duration = 0L
            type = 1
        }
    }.toMutableList()
}
