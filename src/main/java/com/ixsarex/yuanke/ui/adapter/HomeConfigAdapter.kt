/*
 * Shows one itemsBut per cell as an image only, loaded from its image URL with a shared drawable
 * for loading and failure.
 */
package com.ixsarex.yuanke.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsarex.yuanke.expand.GlideApp
import com.ixsarex.yuanke.model.itemsBut
import com.renrolin.xingyun.R

class HomeConfigAdapter : BaseQuickAdapter<itemsBut, BaseViewHolder>(R.layout.itmes_home_config) {

    override fun convert(helper: BaseViewHolder, item: itemsBut) {
        val img_item = helper.getView<ImageView>(R.id.iVitem)
        // Whitespace around the URL is trimmed before Glide loads it, and centerCrop fills the
        // cell while cropping any overflow.
        GlideApp.with(img_item.context).load(item.image.trim())
                .centerCrop()
                .error(R.drawable.shape_err_image)
                .placeholder(R.drawable.shape_err_image)
                .into(img_item)
    }

}
