/*
 * Checks the learning-history list, the bought-courses screen, and the progress text that history
 * and the course catalog show. Tests report play progress for lesson ids and then read the rows;
 * history lists the lesson reported last first. Tapping an audio lesson opens
 * PlayVideoCourseActivity and leaves only that song in the StarrySky play list. Tapping a video
 * lesson opens PlayCourseActivity with a one-lesson Course that carries the file URL and the
 * reported progress.
 */
package com.ixsarex.yuanke

import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.ui.coure.CourseDetailsActivity
import com.ixsarex.yuanke.ui.coure.PlayCourseActivity
import com.ixsarex.yuanke.ui.coure.PlayVideoCourseActivity
import com.ixsarex.yuanke.ui.mine.MinePayCoureActivity
import com.ixsarex.yuanke.utils.SPUtils
import com.lzx.starrysky.StarrySky
import com.renrolin.xingyun.R
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class HistoryTest : AppTest() {
    @Test
    fun historyListsPlayedLessonsAndOpensTheirPlayer() {
        registerNewUser("654321")
        report("1031", 20000) // a video lesson, then an audio one
        report("1011", 10000)
        // The later report comes first, so row 0 is the audio lesson 1011 and row 1 the video
        // lesson 1031.
        val list = history(2)
        assertEquals("为什么会分心", list.row(0).text(R.id.tv_play_title))
        assertEquals("结构化表达", list.row(1).text(R.id.tv_play_title))
        list.row(0).performClick()
        val audio = lastStarted()!!
        assertEquals(PlayVideoCourseActivity::class.java.name, audio.component?.className)
        assertEquals("1011", audio.getStringExtra("music_id"))
        // Opening the audio lesson leaves the player's list holding this single song.
        assertEquals(listOf("1011"), StarrySky.with().playList.map { it.songId })
        list.row(1).performClick()
        val video = lastStarted()!!
        assertEquals(PlayCourseActivity::class.java.name, video.component?.className)
        val lesson = (video.getSerializableExtra("playCoure") as Course).lessons.single()
        assertEquals("1031", video.getStringExtra("music_id"))
        // The video URL is built on the backend's own address plus the files path.
        assertEquals(backend.address() + "files/1031.mp4", lesson.lesson_fileurl)
        // lesson_done carries the progress value reported above.
        assertEquals(20000, lesson.lesson_done)
    }

    @Test
    fun boughtCoursesAreListed() {
        registerNewUser("654321")
        val none = Robolectric.buildActivity(MinePayCoureActivity::class.java).setup().get()
        // A new user has bought nothing, so the empty-list image shows.
        waitFor { none.findViewById<View>(R.id.iv_null).visibility == View.VISIBLE }
        val d = details(course("101"))
        val buy = d.findViewById<TextView>(R.id.tv_purchased)
        buy.performClick()
        waitFor { buy.text.toString() == "已购买" }
        // A fresh screen is built so that its list loads after the purchase has gone through.
        val list = Robolectric.buildActivity(MinePayCoureActivity::class.java).setup().get().findViewById<RecyclerView>(R.id.mRecyclerView)
        waitFor { list.adapter!!.itemCount == 1 }
        assertEquals("专注力入门", list.row(0).text(R.id.tv_title))
        list.row(0).performClick()
        val i = lastStarted()!!
        assertEquals(CourseDetailsActivity::class.java.name, i.component?.className)
        assertEquals("101", (i.getSerializableExtra("coure") as Course).course_id)
    }

    /** Progress text: none when logged out, "未学习" (grey) at 0, the share with two decimals, "已学习" once done reaches total. */
    @Test
    fun progressTextFollowsDoneShare() {
        registerNewUser("654321")
        report("1012", 45000) // of 150000
        report("1013", 180000) // of 180000
        val list = history(2)
        // History is newest first: 180000 of 180000 reads 已学习, and 45000 of 150000 is a share of
        // 0.30, shown with two decimals as 已学30.00%.
        assertEquals(listOf("已学习", "已学30.00%"), (0..1).map { list.row(it).text(R.id.tv_play) })
        val course = course("101")
        val rows = catalog(details(course))
        // The catalog keeps lesson order: the unplayed first lesson shows 未学习, followed by the two
        // reported lessons.
        assertEquals(listOf("未学习", "已学30.00%", "已学习"), (0..2).map { rows.row(it).text(R.id.coure_progress) })
        assertEquals(Color.parseColor("#e3e3e3"), rows.row(0).findViewById<TextView>(R.id.coure_progress).currentTextColor)
        assertEquals(Color.parseColor("#29A3F6"), rows.row(1).findViewById<TextView>(R.id.coure_progress).currentTextColor)
        // Removing the stored token logs the user out, and a new details screen then shows no
        // progress text at all.
        SPUtils.getInstance().remove("loginusertoken")
        assertEquals("", catalog(details(course)).row(1).text(R.id.coure_progress))
    }
}
