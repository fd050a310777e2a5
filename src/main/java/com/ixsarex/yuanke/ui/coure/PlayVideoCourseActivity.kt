/*
 * Plays one course from the StarrySky play list on this screen and keeps the screen in step with
 * the player. getIntentParams picks the course, applies the saved speed, starts playback and seeks
 * to the saved position. setViewData then fills the title, seek bar, cover, intro fragment and
 * download icon from songInfo. After that, EventBus events arriving in receiveEvent refresh the
 * views and store the progress under "lastCourse". User taps go through onLazyClick and the two
 * bottom dialogs. The position is also posted to the server by lessonDone whenever the app moves
 * to the front or back.
 */
package com.ixsarex.yuanke.ui.coure

import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.SeekBar
import android.widget.TextView

import androidx.recyclerview.widget.RecyclerView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.flyco.roundview.RoundTextView
import com.hjq.toast.ToastUtils
import com.lzx.starrysky.SongInfo
import com.lzx.starrysky.StarrySky
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.event.EventMassage
import com.ixsarex.yuanke.expand.GlideApp
import com.ixsarex.yuanke.expand.clickWithTrigger
import com.ixsarex.yuanke.expand.initRecyclerView
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.play.music.download.TasksManagerDBController
import com.ixsarex.yuanke.play.music.download.TasksManagerModel
import com.ixsarex.yuanke.play.music.download.TasksUtils
import com.ixsarex.yuanke.ui.adapter.PlayVideoBeishuCourseAdapter
import com.ixsarex.yuanke.ui.adapter.PlayVideoCourseAdapter
import com.ixsarex.yuanke.ui.login.LoginActivity
import com.ixsarex.yuanke.utils.AppFrontBackHelper
import com.ixsarex.yuanke.utils.FileUtils
import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.LogUtils
import com.ixsarex.yuanke.utils.SPUtils
import com.ixsarex.yuanke.utils.StringUtils
import com.ixsarex.yuanke.utils.UIHandler
import com.ixsarex.yuanke.widget.dialog.fragment.BaseDialogFragment
import com.ixsarex.yuanke.widget.dialog.fragment.CommonDialog
import com.ixsarex.yuanke.widget.dialog.fragment.ViewHolder
import com.renrolin.xingyun.R
import kotlinx.android.synthetic.main.activity_play_video_coure.*

import java.util.HashMap

class PlayVideoCourseActivity : BaseActivity(), SeekBar.OnSeekBarChangeListener {

    /**
     * Created on first access. isDownloadFile queries it and onDestroy closes it, so a screen that
     * never ran isDownloadFile still creates it on destroy just to close it.
     */
    private val db by lazy { TasksManagerDBController() }

    /**
     * True only while the user's finger is on the seek bar; cleared on release and in onDestroy.
     */
    private var isTouchSeekBar = false

    /**
     * True between onResume and onStop.
     */
    private var isVisibility = false

    /**
     * Last position written to mCurrentTime, in the same units as the seek bar. onProgressChanged
     * compares drags against it, and the playing-progress event overwrites it.
     */
    private var mLastProgress: Int = 0
    /**
     * Course shown on screen. It stays null when the requested id is not in the play list, and
     * then setViewData, commitFragmet and isDownloadFile do nothing.
     */
    var songInfo: SongInfo? = null
    /**
     * Controls the download button: true when a local copy exists, when the url is not remote, or
     * as soon as a download is started.
     */
    private var isDownload: Boolean = false
    /**
     * Download record found in db for the current url, or null when there is none.
     */
    private var tasksManagerModel: TasksManagerModel? = null

    /**
     * A reused instance re-runs course selection, so a new music_id or a notification tap switches
     * the course without recreating the screen.
     */
    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        getIntentParams(intent)
    }

    override fun initView(savedInstanceState: Bundle?) {
        iv_left.visibility = View.VISIBLE
        fl_right.visibility = View.GONE
        tv_right.visibility = View.GONE
        iv_list.setOnClickListener(this)
        iv_left.setOnClickListener(this)
        fl_right.setOnClickListener(this)
        iv_sys_1.setOnClickListener(this)
        mMusicBtnPlayPause.setOnClickListener(this)
        iv_xys.setOnClickListener(this)
        iv_bs.setOnClickListener(this)
        mSeekBar.setOnSeekBarChangeListener(this)
        // Runs after the listeners are set up, because it ends in setViewData, which writes to
        // these views.
        getIntentParams(intent)

        val appStatusChangeMonitor = AppFrontBackHelper()
        appStatusChangeMonitor.unRegister(application)
        // Both transitions report the current course and position; lessonDone drops the call when
        // the position is 0 or the id is empty.
        appStatusChangeMonitor.register(application, object : AppFrontBackHelper.OnAppStatusListener {
            override fun onFront() {
                LogUtils.d("播放应用切到前台处理")
                lessonDone(StarrySky.with().nowPlayingSongId, StarrySky.with().playingPosition)
            }

            override fun onBack() {
                LogUtils.d("播放应用切到后台处理")
                lessonDone(StarrySky.with().nowPlayingSongId, StarrySky.with().playingPosition)
            }
        })
    }

    /**
     * Chooses the course to show. With "isNotification" true, the "music_id" extra is ignored and
     * the player's current song is kept, so only the screen and the seek are refreshed.
     */
    private fun getIntentParams(intent: Intent) {
        //获取附加数据
        val isNotification = intent.getBooleanExtra("isNotification", false)
        val songId = if (isNotification) {
            StarrySky.with().nowPlayingSongId
        } else {
            intent.getStringExtra("music_id")
        }
        // Speed falls back to 1.0 when none was saved; showPop and the start event write and
        // reapply the same key.
        val defaultOnDerailleur = SPUtils.getInstance().getFloat("onDerailleur", 1.0f)
        StarrySky.with().onDerailleur(false, defaultOnDerailleur)

        // The first play list entry with a matching id wins. If none matches, or the id is null,
        // songInfo becomes null and nothing is played.
        songInfo = StarrySky.with().playList.find {
            songId == it.songId
        }
        setViewData()
        songInfo?.apply {
            StarrySky.with().playMusicByInfo(this)
            // The seek to the saved position is posted 250 ms after playMusicByInfo instead of
            // running at once, so it is issued after the start request.
            UIHandler.get().postDelayed({
                StarrySky.with().seekTo(done)
            }, 250)
        }
    }
    private fun isDownloadFile() {
        songInfo?.apply {
            if (songUrl.contains("http", true)) {
                //是否已经下过了
                tasksManagerModel =
                    db.isDownloadedFile(songUrl)
                if (null != tasksManagerModel) {
                    val filename = tasksManagerModel!!.path
                    if (FileUtils.isFileExists(filename)) {
                        //已经下载了
                        iv_right.setImageResource(R.mipmap.ic_play_yxz)
                        isDownload = true
                    } else {
                        isDownload = false
                        iv_right.setImageResource(R.mipmap.ic_play_xz)
                    }
                } else {
                    isDownload = false
                    iv_right.setImageResource(R.mipmap.ic_play_xz)
                }
            }else{
                iv_right.setImageResource(R.mipmap.ic_play_yxz)
                isDownload = true
            }
        }
    }
    /**
     * Called on open, on list choice and on several player events, so each call rebuilds the intro
     * fragment and re-checks the download state. The seek bar's max and buffered values come from
     * the player, while its progress comes from songInfo.done. Just after a switch, these two can
     * describe different items.
     */
    fun setViewData() {
        songInfo?.apply {
            tv_title.text = course_title
            mLastProgress = done.toInt()
            mSeekBar.secondaryProgress = StarrySky.with().bufferedPosition.toInt()
            mSeekBar.max = StarrySky.with().duration.toInt()
            mSeekBar.progress = mLastProgress
            mCurrentTime.text = StringUtils.formatTime(mLastProgress)
            mDuration.text = StringUtils.formatTime(duration)
            GlideApp.with(iv_image.context)
                    .load(songCover.trim())
                    .centerCrop()
                    .error(R.drawable.shape_err_image)
                    .placeholder(R.drawable.shape_err_image)
                    .into(iv_image)
            // Resets the button image; the start branch of receiveEvent sets ic_play_zt after
            // calling this, so that order must be kept.
            mMusicBtnPlayPause.setImageResource(R.mipmap.ic_play_y)
            EventMassage.sendEvent(EventBusEvent(131345, songInfo))
            commitFragmet()
            isDownloadFile()
        }
    }

    /**
     * 播放列表
     */
    fun showSelectPlayList() {
        // Shows the whole StarrySky play list in a bottom dialog; tapping an entry plays it and
        // closes the dialog.
        val dialog = CommonDialog.newInstance()
                .setLayoutId(R.layout.play_list_video)
                .setConvertListener(object : CommonDialog.ViewConvertListener {
                    override fun convertView(holder: ViewHolder, fragment: BaseDialogFragment) {
                        val recyclerView = holder.getView<RecyclerView>(R.id.RecyclerView)
                        holder.getView<RoundTextView>(R.id.ll_close).clickWithTrigger {
                            fragment.dismiss()
                        }
                        val adapter = PlayVideoCourseAdapter()
                        recyclerView.initRecyclerView(false, adapter)
                        adapter.setNewData(StarrySky.with().playList)
                        adapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
                            songInfo = adapter.data[position]
                            songInfo?.apply {
                                // The choice from the list starts, seeks to its saved position once
                                // it has started (as in getIntentParams), then refreshes the screen
                                // before closing the dialog.
                                StarrySky.with().playMusicByInfo(this)
                                UIHandler.get().postDelayed({
                                    StarrySky.with().seekTo(done)
                                }, 250)
                                setViewData()
                            }
                            fragment.dismiss()
                        })

                    }
                })
                .setOutCancel(true)
                .setDimAmout(0.5f)
                .setGravity(Gravity.BOTTOM)
        dialog.show(supportFragmentManager)
    }

    override fun onLazyClick(v: View) {
        when (v.id) {
            R.id.mMusicBtnPlayPause -> play()
            R.id.iv_sys_1 -> prev()
            R.id.iv_list -> showSelectPlayList()
            R.id.iv_left -> onBackPressed()
            R.id.iv_bs -> showPop()
            R.id.iv_xys -> next()
            R.id.fl_right -> {
                // Not logged in opens the login screen. Already downloaded shows a toast.
                // Otherwise isDownload is set before the download starts, so a second tap shows
                // the toast even while the download is still running.
                if (UserInfo.isLogin) {
                    val nowPlayingSongInfo = StarrySky.with().nowPlayingSongInfo
                    if (isDownload){
                        ToastUtils.show("已下载")
                    }else{
                        isDownload = true
                        // Downloads the player's now-playing song, not songInfo.
                        TasksUtils.start(this,nowPlayingSongInfo)
                    }
                } else {
                    startActivity(LoginActivity::class.java)
                }
            }
        }
    }

    override fun onResume() {
        super.onResume()
        isVisibility = true
        // Stores the "xuanfu" flag as true on every resume; nothing in this class sets it back.
        SPUtils.getInstance().put("xuanfu", true)
    }

    override fun onStop() {
        super.onStop()
        isVisibility = false
    }

    override fun onDestroy() {
        super.onDestroy()
        isVisibility = false
        isTouchSeekBar = false
        AppFrontBackHelper().unRegister(application)
        // Closes the download db, which was opened lazily by isDownloadFile.
        db.closeTasks()
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_play_video_coure
    }

    override fun getRegisterEventBus(): Boolean {
        return true
    }

    override fun load() {

    }

    /**
     * Replaces fl_content with a new CourseIntroduceFragment that receives the course's detail
     * under "url". commitAllowingStateLoss lets this run from event callbacks after state has been
     * saved, but then the change may be lost on restore.
     */
    private fun commitFragmet() {
        songInfo?.apply {
            val beginTransaction = supportFragmentManager.beginTransaction()
            val courseIntroduceFragment = CourseIntroduceFragment()
            val bundle = Bundle()
            bundle.putString("url", detail)
            courseIntroduceFragment.arguments = bundle
            beginTransaction.replace(R.id.fl_content, courseIntroduceFragment)
            beginTransaction.commitAllowingStateLoss()
            // tv_coure_title shows songName, while setViewData puts course_title in tv_title.
            tv_coure_title.text = songName
        }
    }
    /**
     * Speed picker. Positions 0–3 map to 1.0, 1.25, 1.5 and 2.0, in the same order as the labels
     * below.
     */
    private fun showPop() {
        val dialog = CommonDialog.newInstance()
                .setLayoutId(R.layout.play_list_video_bs)
                .setConvertListener(object : CommonDialog.ViewConvertListener {
                    override fun convertView(holder: ViewHolder, fragment: BaseDialogFragment) {
                        val recyclerView = holder.getView<RecyclerView>(R.id.RecyclerView)
                        val ll_close = holder.getView<RoundTextView>(R.id.ll_close)
                        val tv_bs = holder.getView<TextView>(R.id.tv_bs)
                        ll_close.clickWithTrigger {
                            fragment.dismiss()
                        }
                        val adapter = PlayVideoBeishuCourseAdapter()
                        recyclerView.initRecyclerView(false, adapter)
                        val list = arrayListOf<String>()
                        list.add("1 倍速")
                        list.add("1.25 倍速")
                        list.add("1.5 倍速")
                        list.add("2 倍速")
                        val defaultOnDerailleur = SPUtils.getInstance().getFloat("onDerailleur", 1.0f)
                        // Highlights the saved speed. A saved value other than these four leaves
                        // selectPotion as the adapter sets it.
                        if (defaultOnDerailleur == 1.0f) {
                            adapter.selectPotion = 0
                        } else if (defaultOnDerailleur == 1.25f) {
                            adapter.selectPotion = 1
                        } else if (defaultOnDerailleur == 1.5f) {
                            adapter.selectPotion = 2
                        } else if (defaultOnDerailleur == 2.0f) {
                            adapter.selectPotion = 3
                        }
                        adapter.setNewData(list)
                        adapter.setOnItemClickListener(BaseQuickAdapter.OnItemClickListener { _, _, position ->
                            adapter.selectPotion = position
                            val item = adapter.getItem(position)
                            tv_bs.text = "倍速-$item"
                            // Each choice applies the speed to the player at once and saves it,
                            // for example position 2 gives 1.5f. getIntentParams and the start
                            // event read it back later.
                            when (position) {
                                0 -> {
                                    StarrySky.with().onDerailleur(false, 1.0f)
                                    SPUtils.getInstance().put("onDerailleur", 1.0f)
                                }
                                1 -> {
                                    StarrySky.with().onDerailleur(false, 1.25f)
                                    SPUtils.getInstance().put("onDerailleur", 1.25f)
                                }
                                2 -> {
                                    StarrySky.with().onDerailleur(false, 1.5f)
                                    SPUtils.getInstance().put("onDerailleur", 1.5f)
                                }
                                3 -> {
                                    StarrySky.with().onDerailleur(false, 2.0f)
                                    SPUtils.getInstance().put("onDerailleur", 2f)
                                }
                            }
                            fragment.dismiss()
                        })
                    }
                })
                .setOutCancel(true)
                .setDimAmout(0.5f)
                .setGravity(Gravity.BOTTOM)

        dialog.show(supportFragmentManager)

    }
    /**
     * Only drags by the user change the time label, and only after a move of 1000 or more. For
     * example, from 5000 a drag to 5600 changes nothing, while 6200 updates the label and sets
     * mLastProgress to 6200.
     */
    override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
        if (!fromUser)
            return

        if (Math.abs(progress - mLastProgress) >= 1000) {
            mCurrentTime.text = StringUtils.formatTime(progress)
            mLastProgress = progress
        }
    }

    override fun onStartTrackingTouch(seekBar: SeekBar?) {
        isTouchSeekBar = true
    }

    /**
     * Releasing the bar seeks only when this course is playing or the player is paused; otherwise
     * the bar snaps back to 0 and nothing is seeked.
     */
    override fun onStopTrackingTouch(seekBar: SeekBar) {
        isTouchSeekBar = false
        if (!StarrySky.with().isCurrMusicIsPlaying(songInfo?.songId) && !StarrySky.with().isPaused) {
            seekBar.progress = 0
        } else {
            val progress = seekBar.progress
            StarrySky.with().seekTo(progress.toLong())
        }
    }

    /**
     * 上一首
     */
    private fun prev() {
        // Shows a toast instead of skipping when the player reports no previous item.
        if (StarrySky.with().isSkipToPreviousEnabled) {
            StarrySky.with().skipToPrevious()
        } else {
            ToastUtils.show("没有上一曲")
        }
    }

    /**
     * 下一首
     */
    private fun next() {
        // Shows a toast instead of skipping when the player reports no next item.
        if (StarrySky.with().isSkipToNextEnabled) {
            StarrySky.with().skipToNext()
        } else {
            ToastUtils.show("没有下一曲")
        }
    }

    /**
     * 播放|暂停
     */
    private fun play() {
        // Toggles playback; restoreMusic resumes from the paused position.
        if (StarrySky.with().isPlaying) {
            StarrySky.with().pauseMusic()
        } else {
            StarrySky.with().restoreMusic()
        }
    }

    override fun receiveEvent(event: EventBusEvent) {
        when (event.code) {
            // These two codes only re-check the download state, for example after TasksUtils has
            // been working on a download.
            16384,
            16640,
            -> {
                isDownloadFile()
            }
            196881 -> {
                // Replaces the shown course with the event's data; the cast throws if that data is
                // not a SongInfo.
                songInfo = event.data as SongInfo
                setViewData()

            }
            196883 -> {
                LogUtils.d("onPlayerPause")
                mMusicBtnPlayPause.isSelected = false
                setViewData()
            }
            196884 -> {
                LogUtils.d("onPlayerStart")
                mMusicBtnPlayPause.isSelected = true
                // Reapplies the saved speed each time playback starts, so a newly started item
                // keeps the chosen speed.
                val defaultOnDerailleur = SPUtils.getInstance().getFloat("onDerailleur", 1.0f)
                StarrySky.with().onDerailleur(false, defaultOnDerailleur)
                setViewData()
                mMusicBtnPlayPause.setImageResource(R.mipmap.ic_play_zt)
            }
            196885 -> {
                // Progress updates are applied only while playing, so a paused player keeps the
                // last values shown.
                if (StarrySky.with().isPlaying) {
                    mLastProgress = StarrySky.with().playingPosition.toInt()
                    val duration = StarrySky.with().duration
                    val bufferedPosition = StarrySky.with().bufferedPosition
                    LogUtils.d("onUpdateProgress:" + mLastProgress + ",duration:" + duration)
                    mSeekBar.max = duration.toInt()
                    mDuration.text = StringUtils.formatTime(duration)
                    mSeekBar.progress = mLastProgress
                    mSeekBar.secondaryProgress = bufferedPosition.toInt()
                    mCurrentTime.text = StringUtils.formatTime(mLastProgress)
                    val nowPlayingSongInfo = StarrySky.with().nowPlayingSongInfo
                    nowPlayingSongInfo?.apply {
                        // Copies the current position and duration into the now-playing info and
                        // saves it as JSON under "lastCourse" on every update.
                        done = mLastProgress.toLong()
                        this.duration = duration
                        SPUtils.getInstance().put("lastCourse", GsonUtils.toJson(this))
                    }

                }
            }
            else -> {

            }
        }

    }
    /**
     * 课程完成
     * @param songId 课程ID
     * @param done   课程完成时间
     */
    fun lessonDone(songId: String, done: Long) {
        // Posts nothing when logged out, when the position is 0 or when the id is empty. Otherwise
        // it sends lesson_id, lesson_type "2" and lesson_done, and the reply is ignored.
        if (!UserInfo.isLogin) return
        if (done==0L)return
        if (songId.isEmpty())return
        val params = HashMap<String, String>()
        params["lesson_id"] = songId
        params["lesson_type"] = "2"
        params["lesson_done"] = done.toString()
        HttpRes.requestPost("lessonDone", params, object : CustomCallBack<Any>() {
            override fun onSuccess(res: Any) {

            }
        })
    }
}
