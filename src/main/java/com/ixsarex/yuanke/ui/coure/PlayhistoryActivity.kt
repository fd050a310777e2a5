/*
 * Shows the signed-in user's lesson play history in a list and opens a tapped entry in a player
 * screen. Each onResume calls load, which fetches "lessonHistory" and replaces the adapter's data.
 * If the user is logged out, a toast shows and the list keeps whatever it already held. A tap
 * rebuilds a one-lesson Course from the log's fields and passes it, with the lesson id, in a
 * Bundle to one of two player screens chosen by lesson_type.
 */
package com.ixsarex.yuanke.ui.coure

import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.hjq.toast.ToastUtils
import com.lzx.starrysky.SongInfo
import com.lzx.starrysky.StarrySky
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.expand.initRecyclerView
import com.ixsarex.yuanke.expand.transSongInfo
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.model.Lesson
import com.ixsarex.yuanke.model.PlayhistoryLog
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.ui.adapter.PlayHistoryLogAdapter
import com.renrolin.xingyun.R

class PlayhistoryActivity : BaseActivity() {

    private val adapter: PlayHistoryLogAdapter by lazy { PlayHistoryLogAdapter() }

    override fun getLayoutId(): Int {
        return R.layout.activity_playhistory
    }

    override fun initView(savedInstanceState: Bundle?) {
        findViewById<TextView>(R.id.tv_title).text = "历史记录"
        findViewById<ImageView>(R.id.iv_left).visibility = View.VISIBLE
        findViewById<ImageView>(R.id.iv_left).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.mRecyclerView)?.initRecyclerView(false, adapter)
        adapter.setOnItemClickListener { quickAdapter, view, i ->
            val log: PlayhistoryLog = adapter.data[i]
            // A null course_id becomes "", and that same id is used as the Lesson's first argument
            // and the Course's second, so both objects carry the same course id.
            val id: String = log.course_id ?: ""
            val lesson =
                Lesson(
                    id,
                    log.lesson_detail,
                    log.lesson_fileurl,
                    "",
                    "",
                    log.lesson_id,
                    log.lesson_title,
                    log.lesson_type,
                    log.lesson_done,
                    log.lesson_total,
                    log.need_pay
                )
            // The built Course holds only the tapped lesson, so the player screen and
            // transSongInfo see a one-item lesson list rather than the whole course.
            val lessonList = listOf(lesson)
            val course = Course(
                "",
                id,
                log.course_imgurl,
                0.0,
                0.0,
                0,
                "",
                log.course_title,
                1,
                0,
                false,
                0,
                lessonList,
                lesson.lesson_type,
                0
            )
            // Only need_pay equal to 0 opens a player; any other value just shows a toast and
            // starts nothing.
            if (lesson.need_pay == 0) {
                val bundle = Bundle()
                bundle.putSerializable("playCoure", course)
                bundle.putString("music_id",lesson.lesson_id)
                // For lesson_type 2, the StarrySky play list is replaced by songs built from this
                // Course before PlayVideoCourseActivity starts. Every other type stops StarrySky's
                // current music and opens PlayCourseActivity instead.
                if (lesson.lesson_type == 2) {
                    val songList: MutableList<SongInfo> = course.transSongInfo()
                    StarrySky.with().updatePlayList(songList)
                    startActivity(PlayVideoCourseActivity::class.java, bundle)
                } else {
                    StarrySky.with().stopMusic()
                    startActivity(PlayCourseActivity::class.java, bundle)
                }
            } else {
                ToastUtils.show("请购买")
            }
        }
    }

    override fun onLazyClick(v: View) {
        if (v.id == R.id.iv_left) {
            finish()
        }
    }

    override fun onResume() {
        super.onResume()
        // Loading here rather than in initView means the list is fetched again every time the
        // screen returns to the foreground, not only when it is created.
        load()
    }

    override fun load() {
        if (UserInfo.isLogin) {
            HttpRes.requestGet("lessonHistory", null, object :
                CustomCallBack<List<PlayhistoryLog>>() {
                override fun onSuccess(playhistoryLogList: List<PlayhistoryLog>) {
                    // The history is not paged: each response replaces the whole adapter list.
                    adapter.setNewData(playhistoryLogList)
                }
            })
        } else {
            ToastUtils.show("请先登录账号")
        }
    }
}
