package com.ixsarex.yuanke

import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.model.CourseDataPage
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.play.music.download.TasksManagerDBController
import com.ixsarex.yuanke.ui.coure.MyDownloadActivity
import com.ixsarex.yuanke.ui.coure.MyDownloadListActivity
import com.ixsarex.yuanke.ui.coure.PlayCourseActivity
import com.ixsarex.yuanke.ui.coure.PlayVideoCourseActivity
import com.ixsarex.yuanke.play.music.download.TasksUtils
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.expand.transSongInfo
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.junit.Assert.assertTrue
import com.ixsarex.yuanke.utils.FileUtils
import com.liulishuo.filedownloader.services.FileDownloadService
import com.renrolin.xingyun.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.net.URL
import java.util.concurrent.TimeUnit

class DownloadTest : AppTest() {
    private fun course(key: String): Course {
        var c: Course? = null
        HttpRes.requestGet("course", hashMapOf("key" to key), object : CustomCallBack<CourseDataPage>() {
            override fun onSuccess(t: CourseDataPage) { c = t.page_data[0] }
        })
        waitFor { c != null }
        return c!!
    }

    companion object { private var binder: IBinder? = null }

    /**
     * FileDownloader binds its own service (a separate process on a device): hand it the service's real
     * binder. One service per JVM: a second one would take over the process-wide message flow.
     */
    private fun bindDownloadService() {
        val app = RuntimeEnvironment.getApplication()
        val cls = FileDownloadService.SeparateProcessService::class.java
        val b = binder ?: Robolectric.buildService(cls).create().get().onBind(Intent(app, cls)).also { binder = it }
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, cls), b)
        ShadowStatFs.registerStats(FileUtils.getExternalDownloadDir(app), 1000, 1000, 1000)
    }

    /** Records the bus codes the download listener sends (16384 stored, 16640 failed). */
    class Codes { val seen = mutableListOf<Int>(); @Subscribe fun on(e: EventBusEvent) { seen += e.code } }

    /** FileDownloader hands its callbacks over through delayed main-thread messages: let the clock run. */
    private fun waitDownload(done: () -> Boolean) = waitFor(20000) { ShadowLooper.idleMainLooper(50, TimeUnit.MILLISECONDS); done() }

    private fun rows(list: RecyclerView): List<View> {
        waitFor { list.measure(0, 0); list.layout(0, 0, 1080, 1920); list.childCount == list.adapter!!.itemCount }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun lessonDownloadIsListedByCourseAndDeleted() {
        login()
        bindDownloadService()
        val course = course("沟通")
        val lesson = course.lessons[0]
        val play = Robolectric.buildActivity(PlayCourseActivity::class.java,
            Intent().putExtra("playCoure", course).putExtra("music_id", lesson.lesson_id)).setup().get()
        play.findViewById<View>(R.id.fl_right).performClick()
        val icon = play.findViewById<ImageView>(R.id.iv_right)
        waitDownload { shadowOf(icon.drawable).createdFromResId == R.mipmap.ic_play_yxz }
        val stored = TasksManagerDBController().isDownloadedFile(lesson.lesson_fileurl)
        assertArrayEquals(URL(lesson.lesson_fileurl).readBytes(), File(stored.path).readBytes())

        val downloads = Robolectric.buildActivity(MyDownloadActivity::class.java).setup().get()
        val section = rows(downloads.findViewById(R.id.mRecyclerView))
            .single { it.findViewById<TextView>(R.id.tv_title).text == course.course_title }
        assertEquals("已下载1讲", section.findViewById<TextView>(R.id.items_peoplecount).text.toString())
        section.performClick()
        val open = shadowOf(downloads).nextStartedActivity
        assertEquals(course.course_id, open.getStringExtra("courseId"))

        val list = Robolectric.buildActivity(MyDownloadListActivity::class.java, open).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.mRecyclerView)
        val row = rows(rv).single()
        assertEquals(lesson.lesson_title, row.findViewById<TextView>(R.id.tv_download_title).text.toString())
        list.findViewById<View>(R.id.tv_right).performClick()
        rows(rv).single().findViewById<CheckBox>(R.id.ck_select).performClick()
        list.findViewById<View>(R.id.tv_del).performClick()
        assertEquals(0, rv.adapter!!.itemCount)
        assertNull(TasksManagerDBController().isDownloadedFile(lesson.lesson_fileurl))
    }

    @Test
    fun audioLessonIsStoredAsAudioOpensTheAudioPlayerAndDownloadsAgainOnceItsFileIsGone() {
        login()
        bindDownloadService()
        val app = RuntimeEnvironment.getApplication()
        val course = course("专注")
        val url = course.lessons[0].lesson_fileurl
        val codes = Codes().also { EventBus.getDefault().register(it) }
        TasksUtils.start(app, course.transSongInfo()[0])
        waitDownload { codes.seen == listOf(16384) }
        val list = Robolectric.buildActivity(MyDownloadListActivity::class.java,
            Intent().putExtra("courseId", course.course_id)).setup().get()
        rows(list.findViewById(R.id.mRecyclerView)).single().performClick()
        val play = shadowOf(list).nextStartedActivity
        assertEquals(PlayVideoCourseActivity::class.java.name, play.component?.className)
        assertEquals(course.lessons[0].lesson_id, play.getStringExtra("music_id"))

        val file = File(TasksManagerDBController().isDownloadedFile(url).path)
        assertTrue(file.delete())
        TasksUtils.start(app, course.transSongInfo()[0])
        waitDownload { codes.seen.size == 2 }
        assertEquals(listOf(16384, 16384), codes.seen)
        assertArrayEquals(URL(url).readBytes(), file.readBytes())
        assertEquals(file.path, TasksManagerDBController().isDownloadedFile(url).path)
    }
}
