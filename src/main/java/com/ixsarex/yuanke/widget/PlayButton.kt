package com.ixsarex.yuanke.widget

import android.content.Context
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Paint
import android.util.AttributeSet
import android.view.View

/**
 * The round touch target of the floating player bar. It draws a ring around the play/pause icon
 * beneath it (whose selected state the screens drive) and hands taps to the play listener.
 */
class PlayButton(context: Context, attrs: AttributeSet?) : View(context, attrs) {

    interface onPlayClickListener {
        fun onClick(v: View?)
    }

    private var listener: onPlayClickListener? = null
    private val paint = Paint(Paint.ANTI_ALIAS_FLAG).apply {
        color = Color.parseColor("#29A3F6")
        style = Paint.Style.STROKE
    }

    init {
        setOnClickListener { listener?.onClick(it) }
    }

    fun setOnPlayListener(listener: onPlayClickListener) {
        this.listener = listener
    }

    override fun onDraw(canvas: Canvas) {
        super.onDraw(canvas)
        val r = minOf(width, height) / 2f
        paint.strokeWidth = r / 12
        canvas.drawCircle(width / 2f, height / 2f, r - paint.strokeWidth, paint)
    }
}
