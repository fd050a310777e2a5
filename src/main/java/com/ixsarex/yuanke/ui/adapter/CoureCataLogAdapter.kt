/*
 * Binds one Lesson per catalogue row. The title colour and a play or buy marker depend on whether
 * the lesson needs payment, and for a logged-in user a progress label shows not started, a
 * percentage from getPercent, or finished.
 */
package com.ixsarex.yuanke.ui.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsarex.yuanke.model.Lesson
import com.ixsarex.yuanke.model.UserInfo
import com.renrolin.xingyun.R

import java.text.DecimalFormat
import java.text.NumberFormat

class CoureCataLogAdapter : BaseQuickAdapter<Lesson, BaseViewHolder>(R.layout.items_coure_cata_log) {
    override fun convert(helper: BaseViewHolder, item: Lesson) {
        helper.setText(R.id.tv_title, item.lesson_title)
        // Both markers are hidden and the progress label is shown first, so a recycled row never
        // keeps the previous lesson's marker.
        helper.setGone(R.id.tv_buy, false)
        helper.setGone(R.id.tv_play, false)
        helper.setGone(R.id.coure_progress, true)
        // A need_pay of 0 gives a dark title with the play marker; any other value gives a grey
        // title with the buy marker.
        if (item.need_pay == 0) {
            helper.setTextColor(R.id.tv_title, Color.parseColor("#ff343434"))
            helper.setGone(R.id.tv_play, true)
        } else {
            helper.setTextColor(R.id.tv_title, Color.parseColor("#888888"))
            helper.setGone(R.id.tv_buy, true)
        }

        // Blue is the default label colour; only the not-started case overrides it with light
        // grey.
        if (UserInfo.isLogin) {
            helper.setTextColor(R.id.coure_progress, Color.parseColor("#29A3F6"))
            // done=0 gives "未学习", done below total gives a percentage such as "已学37.50%", and done
            // equal to or above total gives "已学习".
            if (item.lesson_done < item.lesson_total) {
                if (item.lesson_done == 0) {
                    helper.setText(R.id.coure_progress, "未学习")
                    helper.setTextColor(R.id.coure_progress, Color.parseColor("#e3e3e3"))
                } else {
                    helper.setText(R.id.coure_progress, "已学" + getPercent(item.lesson_done, item.lesson_total))
                }
            } else {
                helper.setText(R.id.coure_progress, "已学习")
            }
        }
    }

    /**
     * Formats x/total as a percentage with two decimals; the percent pattern multiplies by 100, so
     * 3 of 8 gives "37.50%".
     */
    private fun getPercent(x: Int, total: Int): String {
        val size: String
        val format1: NumberFormat = DecimalFormat("0.00%") //构造方法的字符格式这里如果小数不足2位,会以0补足.
        // x * 1.0 makes the division floating point, so 1 of 3 gives "33.33%" rather than an
        // integer quotient of 0.
        size = format1.format((x * 1.0 / total).toDouble())

        return size
    }


}
