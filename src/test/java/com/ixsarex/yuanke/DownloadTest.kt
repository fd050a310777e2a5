/*
 * Checks lesson downloads end to end through FileDownloader, the TasksManagerModel rows it stores,
 * and the two download screens. Each download test first binds the download service inside the
 * test process. It then starts a download from the play screen's right button or through
 * TasksUtils.start, and waits on the play icon or on bus event codes. The stored file is compared
 * byte for byte with a fresh fetch of the lesson URL. The tests then walk from the per-course
 * sections on MyDownloadActivity to the lesson list on MyDownloadListActivity. The last test
 * writes a row straight through the DAO to cover a download whose course text is empty.
 */
package com.ixsarex.yuanke

import android.content.ComponentName
import android.content.Intent
import android.os.IBinder
import android.view.View
import android.widget.CheckBox
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.ixsarex.yuanke.play.music.download.DaoManager
import com.ixsarex.yuanke.play.music.download.TasksManagerDBController
import com.ixsarex.yuanke.play.music.download.TasksManagerModel
import com.ixsarex.yuanke.ui.coure.MyDownloadActivity
import com.ixsarex.yuanke.ui.coure.MyDownloadListActivity
import com.ixsarex.yuanke.ui.coure.PlayCourseActivity
import com.ixsarex.yuanke.ui.coure.PlayVideoCourseActivity
import com.ixsarex.yuanke.play.music.download.TasksUtils
import com.ixsarex.yuanke.expand.transSongInfo
import org.junit.Assert.assertTrue
import com.ixsarex.yuanke.utils.FileUtils
import com.liulishuo.filedownloader.services.FileDownloadService
import com.renrolin.xingyun.R
import org.junit.Assert.assertArrayEquals
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowStatFs
import java.io.File
import java.net.URL

class DownloadTest : AppTest() {
    /**
     * The binder lives in the companion object so it outlasts each test instance and is shared by
     * every test in the JVM.
     */
    companion object { private var binder: IBinder? = null }

    /**
     * FileDownloader binds its own service (a separate process on a device): hand it the service's real
     * binder. One service per JVM: a second one would take over the process-wide message flow.
     */
    private fun bindDownloadService() {
        val cls = FileDownloadService.SeparateProcessService::class.java
        // The service is built and bound only on the first call; later calls reuse the cached
        // binder.
        val b = binder ?: Robolectric.buildService(cls).create().get().onBind(Intent(app, cls)).also { binder = it }
        // From here on, binding that component name in the app returns this binder.
        shadowOf(app).setComponentNameAndServiceForBindService(ComponentName(app, cls), b)
        // Gives the download directory registered disk stats so the downloader's free-space query
        // gets an answer.
        ShadowStatFs.registerStats(FileUtils.getExternalDownloadDir(app), 1000, 1000, 1000)
    }

    /** FileDownloader hands its callbacks over through delayed main-thread messages: let the clock run. */
    private fun waitDownload(done: () -> Boolean) = waitFor(20000) { idle(50); done() }

    private fun rows(list: RecyclerView): List<View> {
        // A RecyclerView only creates child views when it is laid out, so it is laid out again
        // until every adapter item has a child; the returned rows are in child order.
        waitFor { list.layOut(); list.childCount == list.adapter!!.itemCount }
        return (0 until list.childCount).map { list.getChildAt(it) }
    }

    @Test
    fun lessonDownloadIsListedByCourseAndDeleted() {
        login()
        bindDownloadService()
        // Takes the first course the keyword search returns, and that course's first lesson.
        val course = courses("key" to "沟通")[0]
        val lesson = course.lessons[0]
        val play = Robolectric.buildActivity(PlayCourseActivity::class.java,
            Intent().putExtra("playCoure", course).putExtra("music_id", lesson.lesson_id)).setup().get()
        play.findViewById<View>(R.id.fl_right).performClick()
        val icon = play.findViewById<ImageView>(R.id.iv_right)
        // The right icon changing to the ic_play_yxz drawable is what marks the download as
        // finished.
        waitDownload { shadowOf(icon.drawable).createdFromResId == R.mipmap.ic_play_yxz }
        // isDownloadedFile looks up the stored row by URL; its path points at the file on disk.
        val stored = TasksManagerDBController().isDownloadedFile(lesson.lesson_fileurl)
        assertArrayEquals(URL(lesson.lesson_fileurl).readBytes(), File(stored.path).readBytes())

        val downloads = Robolectric.buildActivity(MyDownloadActivity::class.java).setup().get()
        val section = rows(downloads.findViewById(R.id.mRecyclerView))
            .single { it.findViewById<TextView>(R.id.tv_title).text == course.course_title }
        // Each course section shows how many of its lessons are downloaded, one here.
        assertEquals("已下载1讲", section.text(R.id.items_peoplecount))
        section.performClick()
        val open = shadowOf(downloads).nextStartedActivity
        assertEquals(course.course_id, open.getStringExtra("courseId"))

        val list = Robolectric.buildActivity(MyDownloadListActivity::class.java, open).setup().get()
        val rv = list.findViewById<RecyclerView>(R.id.mRecyclerView)
        val row = rows(rv).single()
        assertEquals(lesson.lesson_title, row.text(R.id.tv_download_title))
        // tv_right puts the list into select mode, which shows the checkboxes used next.
        list.findViewById<View>(R.id.tv_right).performClick()
        rows(rv).single().findViewById<CheckBox>(R.id.ck_select).performClick()
        list.findViewById<View>(R.id.tv_del).performClick()
        // Deleting must empty the list and remove the database row, so the lookup by URL returns
        // null.
        assertEquals(0, rv.adapter!!.itemCount)
        assertNull(TasksManagerDBController().isDownloadedFile(lesson.lesson_fileurl))
    }

    @Test
    fun audioLessonIsStoredAsAudioOpensTheAudioPlayerAndDownloadsAgainOnceItsFileIsGone() {
        login()
        bindDownloadService()
        val course = courses("key" to "专注")[0]
        val url = course.lessons[0].lesson_fileurl
        val codes = busCodes() // 16384 stored, 16640 failed
        TasksUtils.start(app, course.transSongInfo()[0])
        // Exactly one stored code and no failure code must arrive for the first download.
        waitDownload { codes == listOf(16384) }
        val list = Robolectric.buildActivity(MyDownloadListActivity::class.java,
            Intent().putExtra("courseId", course.course_id)).setup().get()
        // A downloaded audio lesson opens PlayVideoCourseActivity, the same screen history uses
        // for audio, with the lesson id as its "music_id" extra.
        rows(list.findViewById(R.id.mRecyclerView)).single().performClick()
        val play = shadowOf(list).nextStartedActivity
        assertEquals(PlayVideoCourseActivity::class.java.name, play.component?.className)
        assertEquals(course.lessons[0].lesson_id, play.getStringExtra("music_id"))

        val file = File(TasksManagerDBController().isDownloadedFile(url).path)
        // Only the file is removed while its database row stays, so the next start must fetch the
        // file again instead of treating it as done.
        assertTrue(file.delete())
        TasksUtils.start(app, course.transSongInfo()[0])
        waitDownload { codes.size == 2 }
        // The second run also ends in the stored code, and the file is written back at the same
        // path as before.
        assertEquals(listOf(16384, 16384), codes)
        assertArrayEquals(URL(url).readBytes(), file.readBytes())
        assertEquals(file.path, TasksManagerDBController().isDownloadedFile(url).path)
    }

    @Test
    fun downloadWithoutItsCourseTextIsListedAndOpens() {
        TasksManagerDBController() // sets up the database
        // The id is set by hand, and insertOrReplace overwrites any row with that id; courseStr is
        // left empty, so the course section has no title text.
        DaoManager.getInstance().daoSession.tasksManagerModelDao.insertOrReplace(TasksManagerModel().apply {
            id = 917; name = "无课程"; url = "http://127.0.0.1:9/917.mp3"; path = "/917.mp3"; type = "1"; lessid = "9171"; courseId = "917"; courseStr = ""
        })
        val downloads = Robolectric.buildActivity(MyDownloadActivity::class.java).setup().get()
        // The section is picked by its empty title, which is how a download without course text
        // shows up in the list.
        rows(downloads.findViewById(R.id.mRecyclerView)).single { it.text(R.id.tv_title).isEmpty() }.performClick()
        val list = Robolectric.buildActivity(MyDownloadListActivity::class.java, shadowOf(downloads).nextStartedActivity).setup().get()
        assertEquals("无课程", rows(list.findViewById(R.id.mRecyclerView)).single().text(R.id.tv_download_title))
    }
}
