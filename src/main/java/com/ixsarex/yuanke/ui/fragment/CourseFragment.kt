/*
 * Shows course categories as tabs over a pager and a floating mini player bar for the last played
 * course. On resume or unhide it reloads the categories over HTTP, rebuilds the pager adapter and
 * reselects the tab remembered by onTabSelect. The mini player is restored from the saved
 * "lastCourse" JSON only when the "xuanfu" flag is set; showView fills the bar and wires its
 * controls to StarrySky. Event-bus player events then update the play icon and progress, write
 * progress back into "lastCourse" and report it to the server through lessonDone.
 */
package com.ixsarex.yuanke.ui.fragment

import android.os.Bundle
import android.view.View
import com.flyco.tablayout.listener.OnTabSelectListener
import com.lzx.starrysky.SongInfo
import com.lzx.starrysky.StarrySky
import com.ixsarex.yuanke.base.BaseFragment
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
import com.ixsarex.yuanke.ui.coure.PlayVideoCourseActivity
import com.ixsarex.yuanke.ui.coure.PlayhistoryActivity
import com.ixsarex.yuanke.ui.search.SearchCourseActivity
import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.LogUtils
import com.ixsarex.yuanke.utils.SPUtils
import com.ixsarex.yuanke.utils.StringUtils
import com.ixsarex.yuanke.widget.PlayButton
import com.renrolin.xingyun.R
import io.reactivex.disposables.Disposable
import kotlinx.android.synthetic.main.fragment_course.*

class CourseFragment : BaseFragment(), OnTabSelectListener {
    var isfirst = false
    // Last playback position, read either from the player or from a saved SongInfo; both the
    // progress bar and lessonDone use it.
    private var mLastProgress = 0
    // Kept across reloads so that a rebuilt adapter reopens the tab the user last picked.
    private var currentTabIndex = 0
    // True while the fragment is shown and false while hidden; receiveEvent updates the player UI
    // only when it is true.
    private var ishidden = true
    override fun initView(savedInstanceState: Bundle?) {
        view_count.setOnClickListener(this)
        iv_playhistory.setOnClickListener(this)
        mTabLayout?.setOnTabSelectListener(this)
        mViewPager?.scroll = true
    }

    override fun getData() {
        tv_title.text = "课程"
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_course
    }

    override fun onResume() {
        super.onResume()
        load()
        val string = SPUtils.getInstance().getString("lastCourse")
        val songInfo = GsonUtils.fromJson<SongInfo>(string)
        // The bar appears only when the flag is set and the saved JSON parses to a SongInfo; in
        // every other case it is hidden.
        if (SPUtils.getInstance().getBoolean("xuanfu", false) && songInfo != null) {
            showView(songInfo)
        } else {
            rl_ftb.visibility = View.GONE
        }
    }

    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
    }

    override fun onHiddenChanged(hidden: Boolean) {
        super.onHiddenChanged(hidden)
        if (!hidden) {
            // Turns the event-driven player UI updates back on before the reload.
            ishidden = true
            load()
            val string = SPUtils.getInstance().getString("lastCourse")
            val songInfo = GsonUtils.fromJson<SongInfo>(string)
            if (SPUtils.getInstance().getBoolean("xuanfu", false) && songInfo != null) {
                showView(songInfo)
            } else {
                rl_ftb.visibility = View.GONE
            }
        } else {
            ishidden = false
        }
    }

    override fun load() {
        getkcfl()
    }

    private var disposable: Disposable? = null
    private fun getkcfl() {
        // The handle is kept so that onDestroyView can cancel this request.
        disposable = HttpRes.requestGet("kcfl", null, object : CustomCallBack<List<Kcfl>>() {
            override fun onSuccess(kcflList: List<Kcfl>) {
                // An empty list leaves the existing adapter and tabs as they are.
                if (kcflList.isNotEmpty()) {
                    mViewPager?.adapter = HomePagerAdapter(childFragmentManager, kcflList)
                    mTabLayout?.setViewPager(mViewPager)
                    // Reapplied after setViewPager, so a tab chosen before the reload stays
                    // selected, e.g. index 2 is still selected after onResume.
                    mTabLayout?.currentTab = currentTabIndex
                }
            }
        })
    }

    override fun onTabSelect(position: Int) {
        currentTabIndex = position
    }
    override fun onTabReselect(position: Int) {}
    public override fun onLazyClick(v: View) {
        when (v.id) {
            R.id.view_count -> startActivity(SearchCourseActivity::class.java)
            R.id.iv_playhistory -> startActivity(PlayhistoryActivity::class.java)
        }
    }

    override fun onDestroyView() {
        // Cancels the pending category request before the view is torn down.
        HttpRes.cancelSubscription(disposable)
        super.onDestroyView()
    }

    override fun getRegisterEventBus(): Boolean {
        // Registering for the event bus is what routes player events into receiveEvent.
        return true
    }

    override fun receiveEvent(event: EventBusEvent) {
        when (event.code) {
            // The event data must be a SongInfo; any other type makes this cast throw.
            196881 -> showView(event.data as SongInfo)
            8208 -> rl_ftb.visibility = View.GONE
            196884 -> {
                LogUtils.d("onPlayerStart")
                if (ishidden) {
                    iv_play_image.isSelected = true
                }
            }
            196883 -> {
                LogUtils.d("onPlayerPause")
                if (ishidden) {
                    iv_play_image.isSelected = false
                    // A pause also reports the last position for the current lesson.
                    lessonDone()
                }
            }
            196885 -> {
                // Progress is only refreshed while audio is playing and the fragment is shown.
                if (StarrySky.with().isPlaying() && ishidden) {
                    mLastProgress = StarrySky.with().getPlayingPosition().toInt()
                    val duration = StarrySky.with().getDuration()
                    val bufferedPosition = StarrySky.with().getBufferedPosition()

                    // The bar's max is the track duration, so the position shows as a fraction,
                    // e.g. 60000 of 300000 fills a fifth.
                    mProgressBar?.max = duration.toInt()
                    mProgressBar?.progress = mLastProgress
                    mProgressBar?.secondaryProgress = bufferedPosition.toInt()
                    mCurrentTime?.text = StringUtils.formatTime(mLastProgress)
                    mDuration?.text = StringUtils.formatTime(duration)
                    var playingSongInfo = StarrySky.with().getNowPlayingSongInfo()
                    if (playingSongInfo != null) {
                        // Saving done and duration lets the next onResume restore the bar at this
                        // point.
                        playingSongInfo.setDone(mLastProgress.toLong())
                        playingSongInfo.setDuration(duration)
                        SPUtils.getInstance().put("lastCourse", GsonUtils.toJson(playingSongInfo))
                    }
                }
            }
            8200 -> {
                // Applies the current "xuanfu" flag to the bar's visibility.
                if (!SPUtils.getInstance().getBoolean("xuanfu", false)) {
                    rl_ftb.visibility = View.GONE
                } else {
                    rl_ftb.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun showView(songInfo: SongInfo) {
        // The course JSON embedded in the song is expanded into its full song list, so the
        // player's queue matches the whole course.
        val course = GsonUtils.fromJson<Course>(songInfo.getCourseStr())
        val songInfos = course.transSongInfo()
        StarrySky.with().updatePlayList(songInfos)
        rl_ftb.visibility = View.VISIBLE
        tv_ftb_title.text = songInfo.getCourse_title()
        tv__ftb_small_title.text = songInfo.getSongName().toString()
        GlideApp.with(iv_image.context).load(songInfo.getSongCover().trim()).centerCrop()
            .error(R.drawable.shape_err_image)
            .placeholder(R.drawable.shape_err_image).into(iv_image)
        // The icon is selected only when this song is the current one and is playing.
        iv_play_image.isSelected = StarrySky.with().isCurrMusicIsPlaying(songInfo.getSongId())

        mLastProgress = songInfo.getDone().toInt()
        // The bar is restored from the saved done and duration values.
        mProgressBar.max = songInfo.getDuration().toInt()
        mProgressBar.progress = mLastProgress
        playBut.setOnPlayListener(object : PlayButton.onPlayClickListener {
            override fun onClick(v: View?) {
                // Tapping pauses if this song is playing; otherwise it resumes an existing session
                // (audio session id above 0) or starts this song.
                if (StarrySky.with().isCurrMusicIsPlaying(songInfo.getSongId())) {
                    StarrySky.with().pauseMusic()
                } else {
                    if (StarrySky.with().getAudioSessionId() > 0) {
                        StarrySky.with().restoreMusic()
                    } else {
                        StarrySky.with().playMusicByInfo(songInfo)
                    }
                }
            }
        })
        // Clearing the flag keeps later onResume calls from showing the bar again, and playback
        // stops.
        play_close.clickWithTrigger {
            rl_ftb.visibility = View.GONE
            SPUtils.getInstance().put("xuanfu", false)
            StarrySky.with().stopMusic()
        }
        // Tapping the bar opens the full player with this song's id.
        rl_ftb.clickWithTrigger {
            val bundle = Bundle()
            bundle.putString("music_id", songInfo.getSongId())
            startActivity(PlayVideoCourseActivity::class.java, bundle)
        }
    }

    // Posts the current position for the playing lesson, with lesson_type fixed at "2". It returns
    // early when nothing is playing, the user is not logged in, the progress is 0 or the song id
    // is null or empty. The response is ignored.
    fun lessonDone() {
        if (!StarrySky.with().isPlaying()) return
        if (!UserInfo.isLogin) return
        if (mLastProgress == 0) return

        if (StarrySky.with().getNowPlayingSongId() == null || StarrySky.with().getNowPlayingSongId().length == 0) {
            return
        }
        var map = HashMap<String, Any>()
        map.put("lesson_id", StarrySky.with().getNowPlayingSongId())
        map.put("lesson_type", "2")
        map.put("lesson_done", mLastProgress.toString())
        HttpRes.requestPost("lessonDone", map, object : CustomCallBack<String>() {
            override fun onSuccess(res: String) {
            }
        })
    }
}
