/*
 * Binds one string per row and colours the row at selectPotion blue and every other row dark grey.
 */
package com.ixsarex.yuanke.ui.adapter

import android.graphics.Color
import android.widget.TextView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.renrolin.xingyun.R

class PlayVideoBeishuCourseAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.items_coure_beis_log) {
    /**
     * Matched against the holder's adapter position, so rows recolour only after the caller
     * refreshes them.
     */
    var selectPotion=0

    override fun convert(helper: BaseViewHolder, item: String) {
        val tvTitle = helper.getView<TextView>(R.id.tv_title)
        tvTitle.text=item
        // Both branches set a colour, so recycled rows never keep a stale highlight.
        if (selectPotion==helper.adapterPosition){
            helper.setTextColor(R.id.tv_title,Color.parseColor("#29A3F6"))
        }else{
            helper.setTextColor(R.id.tv_title,Color.parseColor("#333333"))

        }

    }

}
