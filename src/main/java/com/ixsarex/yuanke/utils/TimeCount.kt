package com.ixsarex.yuanke.utils

import android.os.CountDownTimer
import android.widget.TextView

/** Disables the "send code" view and shows the seconds left, then restores its text. */
class TimeCount(millisInFuture: Long, countDownInterval: Long, private val view: TextView) :
    CountDownTimer(millisInFuture, countDownInterval) {
    private val label: CharSequence = view.text

    override fun onTick(millisUntilFinished: Long) {
        view.isEnabled = false
        view.text = "${(millisUntilFinished + 999) / 1000}s"
    }

    override fun onFinish() {
        view.isEnabled = true
        view.text = label
    }
}
