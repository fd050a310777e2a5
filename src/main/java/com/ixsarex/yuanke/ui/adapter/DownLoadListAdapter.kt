/*
 * Binds one AudioBean per row with its title and a checkbox that appears only in edit mode and
 * stores its state in the bean.
 */
package com.ixsarex.yuanke.ui.adapter

import android.view.View
import android.widget.CheckBox

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsarex.yuanke.model.AudioBean
import com.renrolin.xingyun.R

class DownLoadListAdapter : BaseQuickAdapter<AudioBean, BaseViewHolder>(R.layout.itmes_download) {
    /**
     * Read only during binding, so toggling it needs the rows rebound to show or hide the
     * checkboxes.
     */
    var isEdite = false
    override fun convert(helper: BaseViewHolder, item: AudioBean) {
        helper.setText(R.id.tv_download_title, item.title)
        val selectBox = helper.getView<CheckBox>(R.id.ck_select)
        selectBox.visibility = if (isEdite) {
            View.VISIBLE
        } else {
            View.GONE
        }
        // a recycled view still carries the previous item's listener
        selectBox.setOnCheckedChangeListener(null)
        // Set while no listener is attached, so restoring the saved state writes nothing back.
        selectBox.isChecked = item.isCheck
        // The checked state is written into the item, so the selection lives in the data list and
        // survives scrolling.
        selectBox.setOnCheckedChangeListener { buttonView, isChecked ->
            item.isCheck = isChecked
        }

    }

}
