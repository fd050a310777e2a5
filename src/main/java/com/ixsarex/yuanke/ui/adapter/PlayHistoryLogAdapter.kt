/*
 * Binds one PlayhistoryLog per row with the lesson title and the raw create_at text. For a
 * logged-in user it also shows a progress label of not started, a percentage or finished, coloured
 * blue except in the not-started case.
 */
package com.ixsarex.yuanke.ui.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsarex.yuanke.model.PlayhistoryLog
import com.ixsarex.yuanke.model.UserInfo
import com.renrolin.xingyun.R

import java.text.DecimalFormat
import java.text.NumberFormat

class PlayHistoryLogAdapter : BaseQuickAdapter<PlayhistoryLog, BaseViewHolder>(R.layout.items_play_history_log) {

    override fun convert(helper: BaseViewHolder, item: PlayhistoryLog) {
        helper.setText(R.id.tv_play_title,item.lesson_title)
        helper.setText(R.id.tv_play_time,item.create_at)
        // When the user is logged out, nothing is written to the progress label here.
        if (UserInfo.isLogin) {
            helper.setTextColor(R.id.tv_play,Color.parseColor( "#29A3F6"))
            // For done=2 and total=5 the label reads "已学40.00%", and 5 of 5 reads "已学习".
            if (item.lesson_done < item.lesson_total) {
                if (item.lesson_done == 0) {
                    helper.setText(R.id.tv_play, "未学习")
                    helper.setTextColor(R.id.tv_play, Color.parseColor("#e3e3e3"))
                } else {
                    helper.setText(R.id.tv_play, "已学" + getPercent(item.lesson_done, item.lesson_total))
                }
            } else {
                helper.setText(R.id.tv_play, "已学习")
            }
        }
    }

    /**
     * Follows the same rule as the catalogue rows: the pattern multiplies by 100 and pads to two
     * decimals.
     */
    private fun getPercent(x: Int, total: Int): String {
        val size: String
        val format1: NumberFormat = DecimalFormat("0.00%") //构造方法的字符格式这里如果小数不足2位,会以0补足.
        // A total of zero or less formats 0.01 instead of dividing, giving "1.00%".
        size = format1.format(if (total > 0) x * 1.0 / total else 0.01)

        return size
    }




}
