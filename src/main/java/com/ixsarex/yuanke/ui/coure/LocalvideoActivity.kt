/*
 * Plays one video, whose address comes from the "url" intent extra, in the R.id.video_player view
 * and offers a playback speed popup. initView reads the URL, then initVideoPlayer writes the
 * shared VideoViewManager config and creates the controller, then startPlay configures the player,
 * fills the controller with components and starts playback. This order is required because
 * startPlay uses the lateinit controller. The lifecycle overrides find the same view again to
 * resume, pause or release it. setChangeVideoType swaps the player factory inside the shared
 * config through reflection.
 */
package com.ixsarex.yuanke.ui.coure

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.lifecycle.Lifecycle
import com.ixsarex.yuanke.base.BaseActivity
import com.ixsarex.yuanke.expand.clickWithTrigger
import com.ixsarex.yuanke.play.XyCustomTitleView
import com.ixsarex.yuanke.utils.LogUtils
import com.yc.kernel.factory.PlayerFactory
import com.yc.kernel.impl.exo.ExoMediaPlayer
import com.yc.kernel.impl.exo.ExoPlayerFactory
import com.yc.kernel.impl.ijk.IjkPlayerFactory
import com.yc.kernel.impl.ijk.IjkVideoPlayer
import com.yc.kernel.impl.media.AndroidMediaPlayer
import com.yc.kernel.impl.media.MediaPlayerFactory
import com.yc.kernel.utils.PlayerFactoryUtils
import com.yc.video.config.VideoPlayerConfig
import com.yc.video.player.VideoPlayer
import com.yc.video.player.VideoPlayerBuilder
import com.yc.video.player.VideoViewManager
import com.yc.video.ui.view.BasisVideoController
import com.yc.video.ui.view.CustomCompleteView
import com.yc.video.ui.view.CustomErrorView
import com.yc.video.ui.view.CustomGestureView
import com.yc.video.ui.view.CustomPrepareView
import com.renrolin.xingyun.R
import java.lang.reflect.Field

class LocalvideoActivity : BaseActivity() {
    override fun getLayoutId(): Int = R.layout.layout_local_video

    /**
     * Stays empty when the extra is absent; it is also shown as the title text.
     */
    private var playUrl = ""//视频播放地址
    lateinit var controller: BasisVideoController

    override fun load() {
    }

    override fun initView(savedInstanceState: Bundle?) {
        playUrl = intent.getStringExtra("url") ?: ""
        initVideoPlayer()
        startPlay()
    }

    private fun initVideoPlayer() {
        val mPlayerFactory = PlayerFactoryUtils.getPlayer(1)
        // The config goes to the static VideoViewManager, not to this activity's player, so it is
        // what players reading that shared config pick up.
        VideoViewManager.setConfig(
            VideoPlayerConfig.newBuilder()
                .setContext(this)
                .setLogEnabled(true) // 打开播放器日志
                .setPlayerFactory(mPlayerFactory) // 设置播放器创建工厂
                .setPlayOnMobileNetwork(false)// 移动网络时是否继续播放
                .setEnableAudioFocus(true) //开启 AudioFocusChange 监听
                .setAdaptCutout(true)// 是否适刘海屏
                .setEnableOrientation(false)//是否监听设备方向
                .build()
        )
        // One controller per activity; startPlay clears its components before adding new ones, so
        // calling startPlay again does not duplicate them.
        controller = BasisVideoController(this)
    }

    override fun onLazyClick(v: View) {

    }

    //返回键监听
    override fun onBackPressed() {
        val videoPlayer = findViewById<VideoPlayer>(R.id.video_player)
        // The player gets the back press first; when it returns true it has handled the press and
        // the activity is not closed.
        if (videoPlayer != null && videoPlayer.onBackPressed()) {
            return
        }
        super.onBackPressed()

    }

    override fun onResume() {
        val videoPlayer = findViewById<VideoPlayer>(R.id.video_player)
        videoPlayer?.resume()
        super.onResume()
    }

    override fun onPause() {
        val videoPlayer = findViewById<VideoPlayer>(R.id.video_player)
        videoPlayer?.pause()
        super.onPause()
    }

    override fun onDestroy() {
        val videoPlayer = findViewById<VideoPlayer>(R.id.video_player)
        if (videoPlayer != null) {
            // Releasing comes before super.onDestroy, and the controller is detached afterwards so
            // the player no longer holds it.
            videoPlayer.release()
            videoPlayer.setController(null)
        }
        super.onDestroy()
    }

    private fun startPlay() {
        // Releases any earlier playback in this view before the new builder and URL are applied.
        findViewById<VideoPlayer>(R.id.video_player).release()
        val videoBuilder = VideoPlayerBuilder.newBuilder()
            .setEnableAudioFocus(true) //开启 AudioFocusChange 监听
            .setPlayerBackgroundColor(Color.parseColor("#ff000000")) //设置背景颜色
            .build()
        findViewById<VideoPlayer>(R.id.video_player).setVideoBuilder(videoBuilder)
        //关闭所有子控制器
        controller.removeAllControlComponent()
        //播放完成界面
        val completeView = CustomCompleteView(this)
        // The complete and error views start hidden.
        completeView.visibility = View.GONE
        controller.addControlComponent(completeView)
        //设置播放错误界面
        val errorView = CustomErrorView(this)
        errorView.visibility = View.GONE
        controller.addControlComponent(errorView)
        val prepareView = CustomPrepareView(this)
        prepareView.setClickStart()
        controller.addControlComponent(prepareView)
        //先添加标准从控制器，再添加自定义部分的控制器
        val customTitleView = XyCustomTitleView(this)
        // The title shows the raw URL, since no other name is passed in.
        customTitleView.setTitle(playUrl)
        customTitleView.visibility = View.VISIBLE
        controller.addControlComponent(customTitleView)
        //标准播放控制器
        controller.changePlayType()
        //手势控制视图
        val mGestureView = CustomGestureView(this)
        controller.addControlComponent(mGestureView)


        // The speed TextView itself goes to showPop so a chosen option can rewrite its label.
        customTitleView.getspeed().clickWithTrigger {
            showPop(it)
        }
        val mIvBack = customTitleView.getmIvBack()
        mIvBack.setVisibility(View.VISIBLE)
        //控制器和播放器绑定
        findViewById<VideoPlayer>(R.id.video_player).setController(controller)


        // Each start begins at 1x, matching the "1倍速" option in the popup.
        findViewById<VideoPlayer>(R.id.video_player).setSpeed(1f)
        LogUtils.d("文件播放：$playUrl")
        findViewById<VideoPlayer>(R.id.video_player).setUrl(playUrl)
        findViewById<VideoPlayer>(R.id.video_player).start()
        // start is called again 300 ms later on the same player, unless the screen has paused or
        // closed since; onResume resumes it then.
        findViewById<VideoPlayer>(R.id.video_player).postDelayed({
            if (lifecycle.currentState.isAtLeast(Lifecycle.State.RESUMED)) findViewById<VideoPlayer>(R.id.video_player).start()
        }, 300)


        findViewById<VideoPlayer>(R.id.video_player).setScreenScaleType(1)
    }

    //倍速选择弹窗
    private fun showPop(titleView: TextView) {
        // A new popup is built on every click; each of the four options sets the label and the
        // player speed, then dismisses the window.
        val window = PopupWindow(this)
        val view: View = LayoutInflater.from(this).inflate(R.layout.pop_add, null)
        window.contentView = view
        view.findViewById<TextView>(R.id.tv_1).clickWithTrigger {
            titleView.text = "1倍速"
            findViewById<VideoPlayer>(R.id.video_player)?.setSpeed(1f)
            window.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_2).clickWithTrigger {
            titleView.text = "1.25倍速"
            findViewById<VideoPlayer>(R.id.video_player)?.setSpeed(1.25f)
            window.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_3).clickWithTrigger {
            titleView.text = "1.5倍速"
            findViewById<VideoPlayer>(R.id.video_player)?.setSpeed(1.5f)
            window.dismiss()
        }
        view.findViewById<TextView>(R.id.tv_4).clickWithTrigger {
            titleView.text = "2倍速"
            findViewById<VideoPlayer>(R.id.video_player)?.setSpeed(2f)
            window.dismiss()
        }
        window.width = ViewGroup.LayoutParams.WRAP_CONTENT
        window.height = ViewGroup.LayoutParams.WRAP_CONTENT
        // A background drawable together with outside touchability lets a tap outside the popup
        // dismiss it; focusable lets it take key events such as back.
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        window.isFocusable = true
        window.isTouchable = true
        window.isOutsideTouchable = true
        // Centered over the player view rather than anchored to the speed button.
        window.showAtLocation(findViewById<View>(R.id.video_player), Gravity.CENTER, 0, 0)
    }


    /**
     * 切换视频解码方式
     *
     * @param type 内核类型
     *             1：IjkPlayer
     *             2: MediaPlayer
     *             3: ExoPlayer
     */
    private fun setChangeVideoType(type: Int) {
        // Overwrites the private mPlayerFactory field of the shared config through reflection.
        // Type 1, 2 and 3 pick the Ijk, MediaPlayer and Exo factories; any other value stores
        // null. Each branch creates one player from the new factory and casts it, so a factory
        // that returns the wrong class throws ClassCastException before the field is written.
        val manager =
            VideoViewManager.getConfig()
        try {
            val mPlayerFactory: PlayerFactory<*>?
            val field: Field =
                manager.javaClass.getDeclaredField("mPlayerFactory")
            field.isAccessible = true
            mPlayerFactory = when (type) {
                1 -> {
                    val factory: IjkPlayerFactory = IjkPlayerFactory.create()
                    factory.createPlayer(this) as IjkVideoPlayer
                    LogUtils.d("视频内核： (IjkPlayer)")
                    factory
                }
                2 -> {
                    //使用Android自带的MediaPlayer作为播放器
                    val androidMediaPlayerFactory: MediaPlayerFactory =
                        MediaPlayerFactory.create()
                    androidMediaPlayerFactory.createPlayer(this) as AndroidMediaPlayer
                    LogUtils.d("视频内核： (MediaPlayer)")
                    androidMediaPlayerFactory
                }
                3 -> {
                    val factory: ExoPlayerFactory = ExoPlayerFactory.create()
                    factory.createPlayer(this) as ExoMediaPlayer
                    LogUtils.d("视频内核： (ExoPlayer)")
                    factory
                }
                else -> null
            }
            field[manager] = mPlayerFactory
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

}
