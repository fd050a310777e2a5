/*
 * Checks lesson playback in the video players (PlayCourseActivity, LocalvideoActivity) and in the
 * audio player (PlayVideoCourseActivity, built on StarrySky), all running on Robolectric's
 * ShadowMediaPlayer. Each URL a test plays is first registered through known, so the shadow player
 * reports a 600 s duration. For audio, both the URL and its cache file path are registered. Every
 * shadow player created is recorded in players, so source reads the data source of the newest one.
 * Progress is checked end to end by reading lessonHistory from the server after the player
 * reports, and resume points by reading the player's position once it plays.
 */
package com.ixsarex.yuanke

import android.app.Activity
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.RecyclerView
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.event.EventMassage
import com.ixsarex.yuanke.expand.transSongInfo
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.model.Lesson
import com.ixsarex.yuanke.model.PlayhistoryLog
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.play.music.NotificationReceiver
import com.ixsarex.yuanke.play.music.PermissionInterceptor
import com.ixsarex.yuanke.play.music.StarrySkyHelperInit
import com.ixsarex.yuanke.ui.coure.LocalvideoActivity
import com.ixsarex.yuanke.ui.coure.PlayCourseActivity
import com.ixsarex.yuanke.ui.coure.PlayVideoCourseActivity
import com.ixsarex.yuanke.utils.AppFrontBackHelper
import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.SPUtils
import com.lzx.starrysky.SongInfo
import com.lzx.starrysky.StarrySky
import com.lzx.starrysky.intercept.InterceptCallback
import com.lzx.starrysky.utils.MD5
import com.lzx.starrysky.utils.toSdcardPath
import com.renrolin.xingyun.R
import com.yc.video.player.VideoPlayer
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowMediaPlayer
import org.robolectric.shadows.ShadowNetworkInfo
import org.robolectric.shadows.util.DataSource
import java.io.File

class PlayLessonTest : AppTest() {
    /**
     * Filled by the create listener set in media, in creation order, so last() is the newest
     * player.
     */
    private val players = mutableListOf<ShadowMediaPlayer>()

    /** Wi-Fi (the video player stops for http on mobile data); every media player made is recorded. */
    @Before
    fun media() {
        val cm = app.getSystemService(ConnectivityManager::class.java)
        shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
            ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED))
        // Each newly created shadow player is appended here; source() reads from this list.
        ShadowMediaPlayer.setCreateListener { _, s -> players += s }
    }

    private fun known(vararg urls: String) = urls.forEach {
        // MediaInfo(600000, 0) gives a duration of 600000 ms (600 s) and a preparation delay of 0
        // ms.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(it), ShadowMediaPlayer.MediaInfo(600000, 0))
    }

    /**
     * Returns the data source of the most recently created player; last() throws if no player has
     * been created yet.
     */
    private fun source() = players.last().dataSource

    /** The course's lesson files, as the audio player reads them (through its cache). */
    private fun knownAudio(c: Course) =
        c.lessons.forEach { known(it.lesson_fileurl, File(toSdcardPath("00StarrySkyCache/"), MD5.hexdigest(it.lesson_fileurl)).path) }

    private fun lessonHistory(): List<PlayhistoryLog> {
        // Only onSuccess assigns rows, so the wait below ends only once a successful reply has
        // arrived.
        var rows: List<PlayhistoryLog>? = null
        HttpRes.requestGet("lessonHistory", null, object : CustomCallBack<List<PlayhistoryLog>>() {
            override fun onSuccess(l: List<PlayhistoryLog>) { rows = l }
        })
        waitFor { rows != null }
        return rows!!
    }

    /** Builds the activity started last, checking its class. */
    private fun <T : Activity> openLastStarted(cls: Class<T>): T {
        // The same intent is passed to the built activity, so it sees the extras the app put on
        // it.
        val i = lastStarted()
        assertEquals(cls.name, i?.component?.className)
        return Robolectric.buildActivity(cls, i).setup().get()
    }

    /**
     * Returns only after the player reports STATE_PLAYING, so any position read that follows comes
     * from a started player.
     */
    private fun videoOf(a: PlayCourseActivity): VideoPlayer = a.findViewById<VideoPlayer>(R.id.video_player).also { v ->
        waitFor { v.playState == VideoPlayer.STATE_PLAYING }
    }

    @Test
    fun videoLessonPlaysReportsProgressAndResumes() {
        registerNewUser("654321")
        val c = course("103")
        val url = c.lessons[0].lesson_fileurl
        known(url)
        catalog(details(c)).row(0).performClick()
        val p = openLastStarted(PlayCourseActivity::class.java)
        val first = videoOf(p)
        assertEquals(DataSource.toDataSource(url), source())
        // Integer division gives whole seconds, so a fresh lesson must be inside its first second.
        assertEquals(0L, first.currentPosition / 1000)
        idle(15000)
        p.onBackPressed() // reports 15 s of 300 s
        waitFor { lessonHistory().isNotEmpty() }
        val d = details(course("103"))
        val shown = catalog(d).row(0).text(R.id.coure_progress)
        // 15 s of 300 s is 5%, so the catalog row must read 已学5.0 followed by one more digit and
        // %, for example 已学5.00%.
        assertTrue(shown, shown.matches(Regex("已学5\\.0\\d%")))
        catalog(d).row(0).performClick()
        // Opening the row again resumes at the reported 15 s.
        assertEquals(15L, videoOf(openLastStarted(PlayCourseActivity::class.java)).currentPosition / 1000)
    }

    @Test
    fun audioLessonPlayPauseNextSpeedAndLastCourse() {
        registerNewUser("654321")
        StarrySkyHelperInit(app)
        StarrySky.with().stopMusic()
        val d = details(course("101"))
        d.findViewById<View>(R.id.tv_purchased).performClick() // free course
        waitFor { catalog(d).row(1).findViewById<View>(R.id.tv_play).visibility == View.VISIBLE }
        knownAudio(course("101"))
        catalog(d).row(0).performClick()
        val a = openLastStarted(PlayVideoCourseActivity::class.java)
        val sky = StarrySky.with()
        waitFor { sky.isPlaying }
        assertEquals("为什么会分心", a.findViewById<View>(android.R.id.content).text(R.id.tv_coure_title))
        idle(3000)
        a.findViewById<View>(R.id.mMusicBtnPlayPause).performClick()
        assertTrue(sky.isPaused)
        val at = sky.playingPosition
        // Pausing sends progress: the first history row must hold exactly the paused position, in
        // ms.
        waitFor { lessonHistory().firstOrNull()?.lesson_done?.toLong() == at } // pause reports progress
        idle(1000)
        a.findViewById<View>(R.id.mMusicBtnPlayPause).performClick()
        waitFor { sky.isPlaying }
        a.findViewById<View>(R.id.iv_xys).performClick()
        // Tapping iv_xys moves playback to song 1012, the lesson after the one started from row 0.
        waitFor { sky.isPlaying && sky.nowPlayingSongId == "1012" }
        assertEquals("番茄工作法", a.findViewById<View>(android.R.id.content).text(R.id.tv_coure_title))
        a.findViewById<View>(R.id.iv_bs).performClick()
        val dlg = a.fragmentView<DialogFragment>()
        // Row 2 of the speed list is 1.5x; the choice is stored as the float onDerailleur, which
        // is read with a default of 1f.
        dlg.findViewById<RecyclerView>(R.id.RecyclerView).row(2).performClick()
        assertEquals(1.5f, SPUtils.getInstance().getFloat("onDerailleur", 1f))
        assertEquals("倍速-1.5 倍速", dlg.text(R.id.tv_bs))
        idle(2000)
        val pos = sky.playingPosition
        EventMassage.sendEvent(EventBusEvent(196885)) // the main screen's progress tick
        // The tick saves the current song as JSON under lastCourse, with done set to the playing
        // position at that moment. pos > 0 rules out a match at zero.
        val last = GsonUtils.gson.fromJson(sp("lastCourse"), SongInfo::class.java)
        assertEquals("1012", last.songId)
        assertEquals(pos, last.done)
        assertTrue(pos > 0)

        // A tap on the player notification opens the player on the song that plays.
        NotificationReceiver().onReceive(app, Intent().putExtra("songInfo", sky.nowPlayingSongInfo)
            .putExtra("bundleInfo", android.os.Bundle().apply { putString("targetClass", PlayVideoCourseActivity::class.java.name) }))
        val again = openLastStarted(PlayVideoCourseActivity::class.java)
        assertEquals("番茄工作法", again.findViewById<View>(android.R.id.content).text(R.id.tv_coure_title))
        // One that names no page opens nothing.
        NotificationReceiver().onReceive(app, Intent().putExtra("songInfo", sky.nowPlayingSongInfo))
        // Without a targetClass in the bundle, no activity is started.
        assertNull(shadowOf(app).nextStartedActivity)
    }

    @Test
    fun permissionInterceptorPassesASongOnAndStopsAMissingOne() {
        val passed = mutableListOf<String?>()
        val callback = object : InterceptCallback {
            // Both callbacks append to the same list, so the order of the entries shows which path
            // each call took.
            override fun onNext(songInfo: SongInfo?) { passed += songInfo?.songId }
            override fun onInterrupt(msg: String?) { passed += msg }
        }
        PermissionInterceptor(app).process(SongInfo().apply { songId = "1012" }, callback)
        PermissionInterceptor(app).process(null, callback)
        // A present song passes through onNext with its id; null is stopped through onInterrupt
        // with "SongInfo is null".
        assertEquals(listOf("1012", "SongInfo is null"), passed)
    }

    @Test
    fun videoUrlPlays() {
        val url = backend.address() + "files/1031.mp4"
        known(url)
        val a = Robolectric.buildActivity(LocalvideoActivity::class.java, Intent().putExtra("url", url)).setup().get()
        val v = a.findViewById<VideoPlayer>(R.id.video_player)
        waitFor { v.playState == VideoPlayer.STATE_PLAYING }
        assertEquals(DataSource.toDataSource(url), source())
        // The title view shows the URL that was passed in.
        assertEquals(url, a.findViewById<View>(android.R.id.content).text(R.id.tv_title))
    }

    /** Resume rule: from lesson_done while under 95% watched, else from 0 (also for an unknown total). */
    @Test
    fun resumePositionFollowsWatchedShare() {
        // Each pair is (lesson_done, lesson_total) in ms. 95% of 600000 is 570000, so 569000
        // resumes but 570000 and 600000 restart. A total of 0 also restarts, even with 5000 done.
        val cases = listOf(0 to 600000, 300000 to 600000, 569000 to 600000, 570000 to 600000, 600000 to 600000, 5000 to 0)
        // Done and total are the ninth and tenth constructor arguments, and each lesson gets its
        // own URL so each can be registered.
        val lessons = cases.mapIndexed { i, (done, total) ->
            Lesson("9", "", "http://127.0.0.1:9/v$i.mp4", "", "mp4", "L$i", "t$i", 1, done, total, 0)
        }
        lessons.forEach { known(it.lesson_fileurl) }
        val course = Course("", "9", "", 0.0, 0.0, 0, "", "c", 6, 6, true, 0, lessons, 1, 0)
        val starts = lessons.map {
            val i = Intent().putExtra("playCoure", course).putExtra("music_id", it.lesson_id)
            // Each case builds its own player screen, with music_id choosing the lesson to open.
            videoOf(Robolectric.buildActivity(PlayCourseActivity::class.java, i).setup().get()).currentPosition / 1000
        }
        assertEquals(listOf(0L, 300L, 569L, 0L, 0L, 0L), starts) // seconds
    }

    @Test
    fun finishedLessonMovesOnToTheNextAtItsResumePoint() {
        // The first lesson starts from 0; the second has 300000 of its 600000 ms saved.
        val lessons = listOf(0, 300000).mapIndexed { i, done ->
            Lesson("9", "", "http://127.0.0.1:9/n$i.mp4", "", "mp4", "N$i", "t$i", 1, done, 600000, 0)
        }
        lessons.forEach { known(it.lesson_fileurl) }
        val course = Course("", "9", "", 0.0, 0.0, 0, "", "c", 2, 2, true, 0, lessons, 1, 0)
        // With no music_id given, the first lesson plays.
        val v = videoOf(Robolectric.buildActivity(PlayCourseActivity::class.java, Intent().putExtra("playCoure", course)).setup().get())
        idle(600_000) // to the end of the first lesson
        waitFor { source() == DataSource.toDataSource(lessons[1].lesson_fileurl) && v.playState == VideoPlayer.STATE_PLAYING }
        // The next lesson starts at its saved 300000 ms, that is, at 300 s.
        assertEquals(300L, v.currentPosition / 1000)
    }

    @Test
    fun tappingAnotherLessonReportsTheOneLeft() {
        registerNewUser("654321")
        val c = course("103")
        c.lessons.forEach { known(it.lesson_fileurl) }
        val p = Robolectric.buildActivity(PlayCourseActivity::class.java, Intent().putExtra("playCoure", c)).setup().get()
        videoOf(p)
        idle(15000)
        p.findViewById<RecyclerView>(R.id.mRecyclerView).row(1).performClick()
        // The lesson that was left, 1031, must be reported at about 15 s (15000 ms divided down to
        // 15).
        waitFor { lessonHistory().any { it.lesson_id == "1031" && it.lesson_done / 1000 == 15 } }
    }

    @Test
    fun audioPickedFromThePlaylistStartsAtItsSavedPosition() {
        registerNewUser("654321")
        StarrySkyHelperInit(app)
        StarrySky.with().stopMusic()
        val c = course("101")
        knownAudio(c)
        // Song 1012 is given a saved position of 30000 ms before the player opens on 1011.
        StarrySky.with().updatePlayList(c.transSongInfo().onEach { if (it.songId == "1012") it.done = 30000 })
        val a = Robolectric.buildActivity(PlayVideoCourseActivity::class.java, Intent().putExtra("music_id", "1011")).setup().get()
        waitFor { StarrySky.with().isPlaying }
        a.click(R.id.iv_list)
        a.fragmentView<DialogFragment>().findViewById<RecyclerView>(R.id.RecyclerView).row(1).performClick()
        waitFor { StarrySky.with().nowPlayingSongId == "1012" && StarrySky.with().isPlaying }
        idle(500)
        // Picking 1012 from the list must start it at its saved 30 s, not at 0.
        assertEquals(30L, StarrySky.with().playingPosition / 1000)
    }

    /** A closed player lets go of the app-wide front/back listener it set, and of itself with it. */
    @Test
    fun closedPlayersDropTheirAppListener() {
        // Reads the private field listener by reflection; get(null) works only because the field
        // is static.
        val listener = AppFrontBackHelper::class.java.getDeclaredField("listener").apply { isAccessible = true }
        StarrySkyHelperInit(app)
        // A course with no lessons is enough to build the player screen.
        val c = Course("", "9", "", 0.0, 0.0, 0, "", "c", 0, 0, true, 0, emptyList(), 1, 0)
        for (b in listOf(Robolectric.buildActivity(PlayCourseActivity::class.java, Intent().putExtra("playCoure", c)),
                Robolectric.buildActivity(PlayVideoCourseActivity::class.java))) {
            b.setup()
            assertNotNull(listener.get(null))
            b.pause().stop().destroy()
            // After destroy the static field is null again, so the app-wide helper no longer holds
            // the closed activity.
            assertNull(listener.get(null))
        }
    }
}
