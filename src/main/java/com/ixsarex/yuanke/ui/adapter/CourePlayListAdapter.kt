/*
 * Binds one Lesson title per play-list row and colours the row at selectPotion blue and every
 * other row dark grey.
 */
package com.ixsarex.yuanke.ui.adapter

import android.graphics.Color

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsarex.yuanke.model.Lesson
import com.renrolin.xingyun.R

class CourePlayListAdapter : BaseQuickAdapter<Lesson, BaseViewHolder>(R.layout.items_coure_play_list) {
    /**
     * Compared with the holder's adapter position during binding, so after changing it the caller
     * must refresh the rows for the highlight to move.
     */
    var selectPotion=0
    override fun convert(helper: BaseViewHolder, item: Lesson) {

        helper.setText(R.id.tv_play_title,item.lesson_title)
        // Dark grey is set first so that a recycled row that was highlighted loses the blue.
        helper.setTextColor(R.id.tv_play_title,Color.parseColor("#333333"))
        if(selectPotion==helper.adapterPosition){
            helper.setTextColor(R.id.tv_play_title,Color.parseColor("#29A3F6"))
        }

    }

}
