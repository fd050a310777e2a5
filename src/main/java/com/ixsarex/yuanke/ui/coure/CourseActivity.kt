/*
 * Shows course categories as tabs over a pager, plus a floating mini-player bar for the last
 * lesson heard. getData calls load, which fetches the categories and builds the pager. onResume
 * rebuilds the bar from the saved "lastCourse" JSON when the "xuanfu" flag is set, and EventBus
 * events then drive play state and progress. Progress events save the current song back to
 * "lastCourse" and update mLastProgress, which a pause event sends to the server through
 * lessonDone.
 */
package com.ixsarex.yuanke.ui.coure

import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.View
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lzx.starrysky.SongInfo
import com.lzx.starrysky.StarrySky
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.expand.GlideApp
import com.ixsarex.yuanke.expand.clickWithTrigger
import com.ixsarex.yuanke.expand.transSongInfo
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.model.Kcfl
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.ui.adapter.HomePagerAdapter
import com.ixsarex.yuanke.ui.search.SearchCourseActivity
import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.LogUtils
import com.ixsarex.yuanke.utils.SPUtils
import com.ixsarex.yuanke.utils.StringUtils
import com.ixsarex.yuanke.widget.PlayButton
import com.renrolin.xingyun.R
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_course.*

class CourseActivity : BaseActivity(), OnTabSelectListener {
    // Never changed in this class, so the first tab is selected after categories load.
    private var currentTabIndex: Int = 0
    // Holds the category request so onDestroy can cancel it.
    private var disposable: Disposable? = null
    // Last playback position in the player's own unit; seeded from a saved song's done value and
    // refreshed by progress events.
    private var mLastProgress: Int = 0
    // Never set false in this class, so the pause, start and progress handlers always act.
    private var ishidden = true
    override fun initView(savedInstanceState: Bundle?) {
        view_count.setOnClickListener(this)
        iv_playhistory.setOnClickListener(this)
        mTabLayout?.setOnTabSelectListener(this)
        mViewPager?.setScroll(true)
    }

    override fun getData() {
        tv_title.text = "课程"

        load()
    }

    override fun onResume() {
        super.onResume()
        // A missing or unparsable saved song is logged and treated as absent, which hides the bar.
        val songinfostr = SPUtils.getInstance().getString("lastCourse")
        var songinfo: SongInfo? = null
        if (!TextUtils.isEmpty(songinfostr)) {
            try {
                songinfo = GsonUtils.gson.fromJson(songinfostr, SongInfo::class.java)
            } catch (e: Exception) {
                Log.e("GsonUtils", e.message ?: "")
            }
        }
        if (SPUtils.getInstance().getBoolean("xuanfu", false)) {
            if (songinfo != null) {
                showView(songinfo)
            }else{
                rl_ftb.visibility = View.GONE
            }
        } else {
            rl_ftb.visibility = View.GONE
        }
    }

    override fun load() {
        getkcfl()

    }


    // An empty result leaves the pager with no adapter; the tab layout is bound only after the
    // adapter exists, since it takes its tabs from the pager.
    private fun getkcfl() {
        disposable = HttpRes.requestGet("kcfl", null, object : CustomCallBack<List<Kcfl>>() {
            override fun onSuccess(res: List<Kcfl>) {
                if (res.isNotEmpty()) {
                    mViewPager?.run {
                        adapter = HomePagerAdapter(supportFragmentManager, res)
                    }
                    mTabLayout?.setViewPager(mViewPager)
                    mTabLayout?.currentTab = currentTabIndex
                }
            }
        })
    }

    override fun onLazyClick(v: View) {
        when (v.id) {
            R.id.iv_playhistory -> {
                //播放历史
                startActivity(PlayhistoryActivity::class.java)
            }
            R.id.view_count -> {
                startActivity(SearchCourseActivity::class.java)
            }
        }
    }

    override fun onTabSelect(position: Int) {

    }

    override fun onTabReselect(position: Int) {

    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course
    }

    // Turns on EventBus delivery so receiveEvent gets player and bar events.
    override fun getRegisterEventBus() = true

    override fun onDestroy() {
        // Cancels the pending category request so its callback never touches views of a destroyed
        // activity.
        HttpRes.cancelSubscription(disposable)
        super.onDestroy()
    }

    // Parses the course JSON carried in the song, replaces the player's playlist with the course's
    // songs, then fills the bar; if courseStr is empty or invalid, course stays null and is passed
    // on as is.
    private fun showView(s: SongInfo) {
        var course: Course? = null
        if (!TextUtils.isEmpty(s.courseStr)) {
            try {
                course = GsonUtils.gson.fromJson(s.courseStr, Course::class.java)
            } catch (e: Exception) {
                Log.e("GsonUtils", e.message ?: "")
            }
        }
        val songlist = course.transSongInfo()
        StarrySky.with().updatePlayList(songlist)
        rl_ftb.visibility = View.VISIBLE
        tv_ftb_title.text = s.course_title
        tv__ftb_small_title.text = s.songName.toString()
        GlideApp.with(iv_image.context)
            .load(s.songCover!!.trim())
            .centerCrop()
            .error(R.drawable.shape_err_image)
            .placeholder(R.drawable.shape_err_image)
            .into(iv_image)
        iv_play_image.isSelected = StarrySky.with().isCurrMusicIsPlaying(s.songId)
        // With done 30000 and duration 120000, the bar shows a quarter full.
        mLastProgress = s.done.toInt()
        mProgressBar.max = s.duration.toInt()
        mProgressBar.progress = mLastProgress
        playBut.setOnPlayListener(object : PlayButton.onPlayClickListener {
            override fun onClick(view: View?) {
                if (StarrySky.with().isCurrMusicIsPlaying(s.songId)) {
                    StarrySky.with().pauseMusic()
                } else {
                    // A positive session id is taken to mean a player already exists and can
                    // resume; otherwise playback starts fresh with this song.
                    if (StarrySky.with().audioSessionId>0){
                        StarrySky.with().restoreMusic()
                    }else{
                        StarrySky.with().playMusicByInfo(s)
                    }

                }
            }
        })
        // Clearing "xuanfu" keeps the bar hidden on later resumes, and playback stops as well.
        play_close.clickWithTrigger {
            rl_ftb.visibility = View.GONE
            SPUtils.getInstance().put("xuanfu", false)
            StarrySky.with().stopMusic()
        }
        rl_ftb.clickWithTrigger {
            val bundle = Bundle()
            bundle.putString("music_id", s.songId)
            startActivity(PlayVideoCourseActivity::class.java, bundle)
        }

    }

    var isfirst = false

    // The numeric codes select the action: 196881 shows the bar for the song carried in the event,
    // 196883 and 196884 mark pause and start, 196885 updates progress, 8200 syncs the bar with the
    // "xuanfu" flag and 8208 hides it.
    override fun receiveEvent(event: EventBusEvent) {
        when (event.code) {
            196881 -> {
                val songInfo = event.data as SongInfo
                showView(songInfo)

            }
            196883 -> {
                //onPlayerPause
                LogUtils.d("onPlayerPause")
                if (ishidden) {
                    iv_play_image.isSelected = false
                    // lessonDone returns at once unless the player still reports playing, so
                    // progress is sent only if this event arrives before isPlaying turns false.
                    lessonDone()
                }

            }
            196884 -> {
                LogUtils.d("onPlayerStart")
                if (ishidden)
                    iv_play_image.isSelected = true
            }
            // Each tick while playing writes the now-playing song, with done and duration, back to
            // "lastCourse", which onResume reads to restore the bar.
            196885 -> {
                if (StarrySky.with().isPlaying && ishidden) {
                    mLastProgress = StarrySky.with().playingPosition.toInt()
                    val duration = StarrySky.with().duration
                    val bufferedPosition = StarrySky.with().bufferedPosition
                    mProgressBar?.max = duration.toInt()
                    mProgressBar?.progress = mLastProgress
                    mProgressBar?.secondaryProgress = bufferedPosition.toInt()
                    mCurrentTime?.text = StringUtils.formatTime(mLastProgress)
                    mDuration?.text = StringUtils.formatTime(duration)
                    val lastCourse = StarrySky.with().nowPlayingSongInfo
                    if (lastCourse != null) {
                        lastCourse.done = mLastProgress.toLong()
                        lastCourse.duration = duration
                        SPUtils.getInstance().put("lastCourse", GsonUtils.toJson(lastCourse))
                    }
                }
            }
            8200 -> {
                if (!SPUtils.getInstance().getBoolean("xuanfu", false)) {
                    rl_ftb.visibility = View.GONE
                } else {
                    rl_ftb.visibility = View.VISIBLE
                }
            }
            8208->{
                rl_ftb.visibility = View.GONE
            }
        }
    }

    // Reports progress only when playing, logged in, with nonzero progress and a song id; for
    // mLastProgress 45000 it posts lesson_done "45000" with lesson_type "2", and the reply is
    // ignored.
    fun lessonDone() {

        /*记录学习度*/
        if (!StarrySky.with().isPlaying) return
        if (!UserInfo.isLogin) return
        if (mLastProgress == 0) return
        if (StarrySky.with().nowPlayingSongId.isNullOrEmpty()) return
        val mMap = hashMapOf<String, String>()
        mMap["lesson_id"] = StarrySky.with().nowPlayingSongId
        mMap["lesson_type"] = "2"
        mMap["lesson_done"] = mLastProgress.toString()
        HttpRes.requestPost("lessonDone", mMap, object : CustomCallBack<String>() {
            override fun onSuccess(res: String) {
            }
        })
    }

}
