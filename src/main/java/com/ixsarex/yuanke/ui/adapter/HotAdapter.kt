/*
 * Adapter for the hot search list: each String item fills one cell of layout itmes_hot.
 */
package com.ixsarex.yuanke.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.renrolin.xingyun.R

/** One hot search word per cell. */
class HotAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.itmes_hot) {
    override fun convert(helper: BaseViewHolder, item: String) {
        // The word is placed as it is into tv_hot, with no trimming or formatting.
        helper.setText(R.id.tv_hot, item)
    }
}
