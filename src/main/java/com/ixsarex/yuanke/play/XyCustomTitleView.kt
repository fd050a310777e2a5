package com.ixsarex.yuanke.play

import android.app.Activity
import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView
import com.renrolin.xingyun.R
import com.yc.video.ui.view.InterControlView

/**
 * Title bar over the video player: back button (hidden until a caller shows it), title and speed label.
 * It shows and hides with the controller's control bars.
 */
class XyCustomTitleView(context: Context) : FrameLayout(context), InterControlView {
    private val mIvBack: ImageView
    private val tvTitle: TextView
    private val tvSpeed: TextView

    init {
        layoutParams = LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT, Gravity.TOP)
        LayoutInflater.from(context).inflate(R.layout.custom_video_player_title, this, true)
        mIvBack = findViewById<ImageView>(R.id.iv_back)!!
        tvTitle = findViewById<TextView>(R.id.tv_title)!!
        tvSpeed = findViewById<TextView>(R.id.tv_speed)!!
        // Back goes through the screen's own back handling (leaves full screen, else finishes it).
        mIvBack.setOnClickListener { (context as? Activity)?.onBackPressed() }
    }

    fun setTitle(title: String) {
        tvTitle.text = title
    }

    fun getmIvBack(): ImageView = mIvBack

    fun getspeed(): TextView = tvSpeed

    override fun onPlayStateChanged(playState: Int) {}

    override fun onControlsShown(shown: Boolean) {
        visibility = if (shown) VISIBLE else GONE
    }
}
