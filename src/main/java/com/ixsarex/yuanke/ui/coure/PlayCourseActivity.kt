/*
 * Plays the lessons of one course in order, with a horizontal lesson list under the player and an
 * introduction fragment for the current lesson. initView reads the course from the intent, picks
 * the starting lesson and calls startPlay. startPlay swaps in a downloaded file when one exists,
 * rebuilds the player and its control components, then loads the lesson's introduction.
 * playPosition and positionWhenPlay are the shared state: each path that changes lesson (startup,
 * list tap, completion) sets both before calling startPlay. lessonDone posts the current playback
 * position to the server on pause, errors, lesson changes, back press and whole-app foreground or
 * background switches.
 */
package com.ixsarex.yuanke.ui.coure

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.widget.LinearLayout
import android.widget.PopupWindow
import android.widget.TextView

import androidx.lifecycle.Lifecycle
import androidx.recyclerview.widget.RecyclerView

import com.hjq.toast.ToastUtils
import com.lzx.starrysky.SongInfo
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.event.EventBusEvent
import com.ixsarex.yuanke.expand.clickWithTrigger
import com.ixsarex.yuanke.model.Course
import com.ixsarex.yuanke.model.Lesson
import com.ixsarex.yuanke.model.UserInfo
import com.ixsarex.yuanke.net.CustomCallBack
import com.ixsarex.yuanke.net.HttpRes
import com.ixsarex.yuanke.play.XyCustomTitleView
import com.ixsarex.yuanke.play.music.download.TasksManagerDBController
import com.ixsarex.yuanke.play.music.download.TasksManagerModel
import com.ixsarex.yuanke.play.music.download.TasksUtils
import com.ixsarex.yuanke.ui.adapter.CourePlayListAdapter
import com.ixsarex.yuanke.ui.login.LoginActivity
import com.ixsarex.yuanke.utils.AppFrontBackHelper
import com.ixsarex.yuanke.utils.FileUtils
import com.ixsarex.yuanke.utils.GsonUtils
import com.ixsarex.yuanke.utils.LogUtils
import com.ixsarex.yuanke.widget.CenterLayoutManager
import com.yc.kernel.utils.PlayerFactoryUtils
import com.yc.kernel.impl.exo.ExoPlayerFactory
import com.yc.kernel.impl.ijk.IjkPlayerFactory
import com.yc.kernel.impl.media.MediaPlayerFactory
import com.yc.kernel.factory.PlayerFactory
import com.yc.video.config.VideoPlayerConfig
import com.yc.video.player.OnVideoStateListener
import com.yc.video.player.VideoPlayerBuilder
import com.yc.video.player.VideoViewManager
import com.yc.video.ui.view.BasisVideoController
import com.yc.video.ui.view.CustomCompleteView
import com.yc.video.ui.view.CustomErrorView
import com.yc.video.ui.view.CustomGestureView
import com.yc.video.ui.view.CustomPrepareView
import com.renrolin.xingyun.R

import kotlinx.android.synthetic.main.activity_coure_play.*

import java.lang.reflect.Field

class PlayCourseActivity : BaseActivity() {
    /**
     * Created once in initVideoPlayer and reused for every lesson; startPlay strips and re-adds
     * its components, so initVideoPlayer must run before the first startPlay.
     */
    lateinit var controller: BasisVideoController
    /**
     * Index of the current lesson in coure.lessons, which is also the adapter's data; lessonDone,
     * commitFragmet and the download tap all read it.
     */
    private var playPosition = 0
    /**
     * Start offset handed to skipPositionWhenPlay on the next startPlay, derived from the lesson's
     * saved lesson_done.
     */
    private var positionWhenPlay: Int = 0
    private var tasksManagerModel: TasksManagerModel? = null
    /**
     * Source for the next startPlay; isDownloadFile may replace it with a local file path.
     */
    private var playUrl = ""
    private lateinit var coure: Course
    /**
     * True when the current lesson is downloaded or a download was already started, so a second
     * tap only shows a toast.
     */
    private var isDownload = false
    lateinit var layoutManager: CenterLayoutManager
    private val db: TasksManagerDBController by lazy { TasksManagerDBController() }
    private val adapter: CourePlayListAdapter by lazy { CourePlayListAdapter() }
    override fun initView(bundle: Bundle?) {
        // Runs first because it creates controller, which startPlay further down needs.
        initVideoPlayer()
        coure = intent.getSerializableExtra("playCoure") as Course
        var music_id = intent.getStringExtra("music_id")
        tv_title.text = coure.course_title.trim()
        iv_left.visibility = View.VISIBLE
        fl_right.visibility = View.GONE
        tv_right.visibility = View.GONE
        iv_right.setImageResource(R.mipmap.ic_play_xz)
        iv_left.setOnClickListener(this)
        fl_right.setOnClickListener(this)
        layoutManager = CenterLayoutManager(this, RecyclerView.HORIZONTAL, false)
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.setHasFixedSize(true)
        mRecyclerView.adapter = adapter

        // Finds the lesson whose lesson_id matches music_id; with no match playPosition stays 0,
        // so the first lesson plays. Example: music_id equal to the third lesson's id gives
        // playPosition 2.
        var index = 0
        for (l in coure.lessons) {
            if (music_id == l.lesson_id) {
                playPosition = index
                break
            }
            index += 1
        }
        // False only for an empty lesson list, in which case nothing is selected or played.
        if (coure.lessons.size > playPosition) {
            adapter.selectPotion = playPosition
            adapter.setNewData(coure.lessons)
            layoutManager.smoothScrollToPosition(mRecyclerView, RecyclerView.State(), playPosition)
            playUrl = coure.lessons.get(playPosition).lesson_fileurl
            // Resume rule: a lesson watched below 95% restarts where it stopped, otherwise from
            // the beginning. Example: lesson_done 300 of lesson_total 600 gives 0.5, so playback
            // skips to 300; 580 of 600 gives about 0.967, so it starts at 0. A zero total gives an
            // infinite or NaN quotient, which is not below 0.95, so it also starts at 0.
            positionWhenPlay = try {
                if (coure.lessons.get(playPosition).lesson_done.toDouble() / coure.lessons.get(playPosition).lesson_total < 0.95) {
                    coure.lessons.get(playPosition).lesson_done
                } else {
                    0
                }
            } catch (e: Exception) {
                0
            }

            startPlay()
        }

        adapter.setOnItemClickListener { adapter, view, position ->
            // The lesson being left reports its progress before the player is released.
            lessonDone()
            // The tapped position indexes both the adapter data and coure.lessons, since
            // setNewData above was given that same list.
            playPosition = position
            var item = this.adapter.data.get(playPosition)
            playUrl = item.lesson_fileurl
            this.adapter.selectPotion = this.playPosition
            this@PlayCourseActivity.positionWhenPlay = try {
                if (coure.lessons.get(playPosition).lesson_done.toDouble() / coure.lessons.get(playPosition).lesson_total < 0.95) {
                    coure.lessons.get(playPosition).lesson_done
                } else {
                    0
                }
            } catch (e: Exception) {
                0
            }
            startPlay()
            // Full refresh so both the previously selected and the newly selected items redraw.
            this.adapter.notifyDataSetChanged()
            layoutManager.smoothScrollToPosition(mRecyclerView, RecyclerView.State(), playPosition)
        }

        // Progress is reported whenever the whole app moves to the foreground or background, not
        // only when this screen changes.
        val helper = AppFrontBackHelper()
        helper.unRegister(application)
        helper.register(application, object : AppFrontBackHelper.OnAppStatusListener {
            override fun onFront() {
                //app切到前台处理
                LogUtils.d("应用切到前台处理")
                lessonDone()
            }

            override fun onBack() {
                //app切到后台处理
                LogUtils.d("应用切到后台处理")
                lessonDone()
            }
        })
    }

    private fun commitFragmet() {
        // Each call replaces the previous introduction fragment with one built from the current
        // lesson's lesson_detail; commitAllowingStateLoss lets it run from player callbacks even
        // after the activity state is saved.
        findViewById<TextView>(R.id.tv_coure_title).text = coure.lessons.get(playPosition).lesson_title
        val fragmentTransaction = supportFragmentManager.beginTransaction()
        val fragment = CourseIntroduceFragment()
        val b = Bundle()
        b.putString("url", coure.lessons.get(playPosition).lesson_detail)
        fragment.arguments = b
        fragmentTransaction.replace(R.id.fl_content, fragment)
        fragmentTransaction.commitAllowingStateLoss()
    }

    private fun startPlay() {
        // Must run before setUrl below, because it may switch playUrl to a downloaded file.
        isDownloadFile()
        // The previous lesson's player is released before the new builder is applied, so the new
        // skip offset and URL take effect.
        video_player.release()
        val builder = VideoPlayerBuilder
            .newBuilder()
            .setEnableAudioFocus(true)
            .setPlayerBackgroundColor(Color.parseColor("#ff000000")) // 设置播放器背景色为黑色
            .skipPositionWhenPlay(positionWhenPlay)
            .build()

        video_player.setVideoBuilder(builder)
        // Components are rebuilt from scratch for every lesson; without this they would pile up on
        // the shared controller.
        controller.removeAllControlComponent()

        val completeView = CustomCompleteView(this)
        completeView.visibility = View.GONE
        controller.addControlComponent(completeView) //添加完成页
        val mErrorView = CustomErrorView(this)
        mErrorView.visibility = View.GONE
        controller.addControlComponent(mErrorView) //添加错误页
        val myPrepareView = CustomPrepareView(this)
        myPrepareView.setClickStart()
        controller.addControlComponent(myPrepareView) //准备播放界面

        val xyCustomTitleView = XyCustomTitleView(this)
        xyCustomTitleView.setTitle("")
        xyCustomTitleView.visibility = View.VISIBLE
        controller.addControlComponent(xyCustomTitleView)
        controller.changePlayType()
        //手势控制
        val customGestureView = CustomGestureView(this)
        controller.addControlComponent(customGestureView)
        // The title view's speed label opens the speed popup, and showPop rewrites that label when
        // a speed is chosen.
        xyCustomTitleView.getspeed().clickWithTrigger {
            showPop(it)
        }
        video_player.setController(controller)
        // Each new lesson starts at normal speed, whatever was chosen for the previous one.
        video_player.setSpeed(1f)
        LogUtils.d("文件播放：" + playUrl)
        video_player.setUrl(playUrl)
        video_player.start() //开始播放，不调用则不自动播放
        // start is called a second time, 300 ms after the first, unless the screen has paused or
        // closed since; onResume resumes it then.
        video_player.postDelayed({

            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) video_player.start()
        }, 300)
        video_player.setScreenScaleType(1)
        // Runs last so the introduction matches the lesson that was just started.
        commitFragmet()
    }

    /**
     * Sets isDownload and the download icon from the download database: only a stored record whose
     * file still exists on disk counts as downloaded, and only then is playUrl pointed at that
     * file.
     */
    private fun isDownloadFile() {
        if (playUrl.isEmpty()) {
            isDownload = false
            iv_right.setImageResource(R.mipmap.ic_play_xz)
        } else {
            tasksManagerModel = db.isDownloadedFile(playUrl)
            if (tasksManagerModel != null) { //文件已存盘
                val file = tasksManagerModel!!.path.toString()
                if (FileUtils.isFileExists(file)) { //本地文件存在
                    iv_right.setImageResource(R.mipmap.ic_play_yxz)
                    playUrl = file //使用本地缓存文件进行播放
                    isDownload = true
                } else { //不存在
                    isDownload = false
                    iv_right.setImageResource(R.mipmap.ic_play_xz)
                }
            } else {
                isDownload = false
                iv_right.setImageResource(R.mipmap.ic_play_xz)
            }
        }
    }


    override fun onBackPressed() {
        // The player gets the back press first; only when it does not consume it is progress
        // reported and the screen closed.
        if (video_player == null || !video_player.onBackPressed()) {
            lessonDone()
            super.onBackPressed()
        }
    }

    override fun onResume() {
        super.onResume()
        if (video_player != null) {
            video_player.resume()
        }
    }

    override fun onPause() {
        super.onPause()
        if (video_player != null) {
            video_player.pause()
        }
    }

    override fun onDestroy() {
        super.onDestroy()
        AppFrontBackHelper().unRegister(application)
        if (video_player != null) {
            video_player.release()
        }
    }


    override fun onLazyClick(v: View) {
        when (v.id) {
            R.id.iv_left -> {
                // The back icon behaves like the system back key, including the progress report.
                onBackPressed()
            }
            R.id.fl_right -> {
                // Downloading needs a logged-in user; guests are sent to the login screen instead.
                if (UserInfo.isLogin) {
                    if (isDownload) {
                        ToastUtils.show("已下载")
                    } else {
                        // Set before the download starts so repeated taps show the toast instead
                        // of starting another download; receiveEvent later re-derives it from the
                        // database.
                        isDownload = true
                        // Packs the current lesson and the whole course, the course as JSON in
                        // courseStr, into a SongInfo for the download task.
                        var item: SongInfo = SongInfo()
                        item.course_title = coure.course_title
                        item.courseStr = GsonUtils.toJson(coure)
                        item.albumId = coure.course_id
                        item.songId = coure.lessons.get(playPosition).lesson_id
                        item.type = 2
                        item.songName = coure.lessons.get(playPosition).lesson_title
                        item.songUrl = coure.lessons.get(playPosition).lesson_fileurl
                        item.detail = coure.course_detail
                        item.songCover = coure.course_imgurl
                        //开始下载
                        TasksUtils.start(this, item)
                    }
                } else {
                    startActivity(LoginActivity::class.java)
                }

            }
        }
    }


    private fun showPop(titleView: TextView) {
        // A new popup is built on every tap; being focusable and outside-touchable with a
        // transparent background lets a tap outside close it.
        val window = PopupWindow(this)
        val view = LayoutInflater.from(this).inflate(R.layout.pop_add, null)
        window.contentView = view
        view.findViewById<TextView>(R.id.tv_1).clickWithTrigger {
            titleView.text = "1倍速"
            video_player?.setSpeed(1f)
            window.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_2).clickWithTrigger {
            titleView.text = "1.25倍速"
            video_player?.setSpeed(1.25f)
            window.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_3).clickWithTrigger {
            titleView.text = "1.5倍速"
            video_player?.setSpeed(1.5f)
            window.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_4).clickWithTrigger {
            titleView.text = "2倍速"
            video_player?.setSpeed(2f)
            window.dismiss()
        }
        window.width = LinearLayout.LayoutParams.WRAP_CONTENT
        window.height = LinearLayout.LayoutParams.WRAP_CONTENT
        window.setBackgroundDrawable(ColorDrawable(0))
        window.isFocusable = true
        window.isTouchable = true
        window.isOutsideTouchable = true
        window.showAtLocation(video_player, Gravity.CENTER, 0, 0)

    }

    /**
     * Any other event code is ignored.
     */
    override fun receiveEvent(event: EventBusEvent) {
        when (event.code) {
            // 下载状态变化后刷新下载标记
            16384,
            16640 -> {
                isDownloadFile()
            }
        }
    }

    override fun getLayoutId() = R.layout.activity_coure_play

    override fun getRegisterEventBus() = true

    override fun load() {
    }


    /**
     * Installs the global player configuration through VideoViewManager and attaches the state
     * listener that drives progress reports and auto-advance to the next lesson.
     */
    private fun initVideoPlayer() {
        // 1. 创建一个播放器
        var playerFactory = PlayerFactoryUtils.getPlayer(1)
        VideoViewManager.setConfig(
            VideoPlayerConfig.newBuilder()
                .setContext(this)
                .setLogEnabled(true)
                .setPlayerFactory(playerFactory)
                .setPlayOnMobileNetwork(false) // 是否在移动网络播放时给出提示
                .setEnableAudioFocus(true) // 开启音频焦点管理
                .setAdaptCutout(true)  // 开启刘海屏适配
                .setEnableOrientation(true) // 开启根据重力旋转横竖屏
                .setRenderViewFactory(null) // 底层渲染器
                .build()
        )
        controller = BasisVideoController(this)
        video_player.setOnStateChangeListener(object : OnVideoStateListener {
            // Only the play state is used here; the player state callback is left empty.
            override fun onPlayerStateChanged(playerState: Int) {}
            override fun onPlayStateChanged(playState: Int) {
                //监听VideoPlayer多种状态
                when (playState) {
                    0 -> { //视频STATE_IDLE;
                        LogUtils.d("视频STATE_IDLE ")
                    }
                    1 -> { //视频STATE_PREPARING  ;
                        LogUtils.d("视频STATE_PREPARING  ")
                    }
                    2 -> { //视频STATE_PREPARED;
                        LogUtils.d("视频STATE_PREPARED ")
                    }
                    3 -> { //视频STATE_PLAYING
                        LogUtils.d("视频STATE_PLAYING")
                    }
                    4 -> { //视频STATE_PAUSED;
                        LogUtils.d("视频STATE_PAUSED")
                        lessonDone() //暂停也上报一次学习进度
                    }
                    5 -> { //视频播放完成
                        LogUtils.d("视频STATE_BUFFERING_PLAYING")
                        //播放结束后，播放下一个
                        lessonDone()
                        // Moves to the next lesson. After the last one playPosition ends equal to
                        // lessons.size, nothing new starts, and lessonDone's bounds check then
                        // skips further reports.
                        playPosition += 1
                        if (playPosition > 0 && playPosition < coure.lessons.size) { //判断是否是最后一条
                            adapter.selectPotion = playPosition
                            playUrl = coure.lessons.get(playPosition).lesson_fileurl
                            // Same 95% resume rule as in initView.
                            positionWhenPlay =
                                try {
                                    if (coure.lessons.get(playPosition).lesson_done.toDouble() / coure.lessons.get(playPosition).lesson_total < 0.95) {
                                        coure.lessons.get(playPosition).lesson_done
                                    } else {
                                        0
                                    }
                                } catch (e: Exception) {
                                    0
                                }
                            startPlay()
                            adapter.notifyDataSetChanged()
                        }
                    }
                    6 -> { //视频STATE_BUFFERING_PAUSED;
                        LogUtils.d("视频STATE_BUFFERING_PAUSED ")
                    }
                    7 -> {
                        LogUtils.d("视频完成。。。。")
                    }
                    -1 -> { //视频STATE_ERROR
                        lessonDone()
                    }
                    8 -> { //视频STATE_START_ABORT;
                        LogUtils.d("视频STATE_START_ABORT  ")
                        lessonDone()
                    }
                }
            }
        })
    }

    /**
     * Reports the current lesson's playback position to the lessonDone endpoint. It does nothing
     * for guests, when the position is 0, or when playPosition is out of range, such as one past
     * the last lesson after the final completion.
     */
    fun lessonDone() {
        if (!UserInfo.isLogin) {
            return
        }
        if (video_player.currentPosition == 0L) return
        var map = HashMap<String, String>()
        if (playPosition < 0 || playPosition >= coure.lessons.size) {
            return
        }
        map.put("lesson_id", coure.lessons.get(playPosition).lesson_id)
        LogUtils.d("上报进度：" + video_player.currentPosition)
        map.put("lesson_type", "1")
        // The player's current position becomes lesson_done, the same field the 95% resume rule
        // reads back, here and on the server.
        val done = video_player.currentPosition
        coure.lessons.get(playPosition).lesson_done = done.toInt()
        map.put("lesson_done", done.toString())
        // The response is ignored; the local lesson_done was already updated above whether or not
        // the request succeeds.
        HttpRes.requestPost("lessonDone", map, object : CustomCallBack<String>() {
            override fun onSuccess(s: String) {

            }
        })

    }

    /**
     * Swaps the player factory by writing the private mPlayerFactory field of the shared
     * VideoPlayerConfig through reflection: 1, 2 and 3 pick the IjkPlayer, MediaPlayer and
     * ExoPlayer factories, and any other index writes null. A failed check or reflection error is
     * printed and leaves the field unchanged.
     */
    private fun setChangeVideoType(index: Int) {
        val config: VideoPlayerConfig = VideoViewManager.getConfig()
        try {
            val declaredField: Field = config.javaClass.getDeclaredField("mPlayerFactory")
            declaredField.isAccessible = true
            var p: PlayerFactory<*>? = null
            when (index) {
                1 -> {
                    p = IjkPlayerFactory.create()
                    check(p.createPlayer(this) != null) { "null cannot be cast to non-null type com.yc.kernel.impl.ijk.IjkVideoPlayer" }
                    LogUtils.d("视频内核： (IjkPlayer)")
                }
                2 -> {
                    p = MediaPlayerFactory.create()
                    check(p.createPlayer(this) != null) { "null cannot be cast to non-null type com.yc.kernel.impl.media.AndroidMediaPlayer" }
                    LogUtils.d("视频内核： (MediaPlayer)")
                }
                3 -> {
                    p = ExoPlayerFactory.create()
                    check(p.createPlayer(this) != null) { "null cannot be cast to non-null type com.yc.kernel.impl.exo.ExoMediaPlayer" }
                    LogUtils.d("视频内核： (ExoPlayer)")
                }
            }
            declaredField.set(config, p)
        } catch (e: Exception) {
            e.printStackTrace()
        }

    }
    private fun initVideoPlayerSize() {
    }

}
