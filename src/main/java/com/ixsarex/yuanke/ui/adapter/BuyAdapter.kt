/*
 * Binds one Course per list row: it loads the cover image, fills the title, subtitle and two
 * lesson-count labels, and shows the course's updated lessons as a progress bar.
 */
package com.ixsarex.yuanke.ui.adapter

import android.widget.ImageView
import android.widget.ProgressBar

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsarex.yuanke.expand.GlideApp
import com.ixsarex.yuanke.model.Course
import com.renrolin.xingyun.R

class BuyAdapter : BaseQuickAdapter<Course, BaseViewHolder>(R.layout.itmes_buy) {

    override fun convert(helper: BaseViewHolder, item: Course) {
        val img = helper.getView<ImageView>(R.id.items_img)
        // The image URL is trimmed before loading, and the same drawable stands in while loading
        // and when the load fails.
        GlideApp.with(img.context).load(item.course_imgurl.trim())
                .centerCrop()
                .error(R.drawable.shape_err_image)
                .placeholder(R.drawable.shape_err_image)
                .into(img)
        helper.setText(R.id.tv_title, item.course_title)
        helper.setText(R.id.tv_context, item.course_subtitle)
        // Counts are wrapped in fixed Chinese text: 12 gives "共12讲", and an update count of 5
        // gives "已更新5讲".
        helper.setText(R.id.tv_coure_total,"共${item.course_total}讲")
        helper.setText(R.id.tv_coure_update,"已更新${item.course_update}讲")
        val progress = helper.getView<ProgressBar>(R.id.progress)
        // Max is set before progress because a ProgressBar clamps progress to its current max;
        // with a total of 20 and 5 updates, the bar is a quarter full.
        progress.max=item.course_total.toInt()
        progress.progress=item.course_update.toInt()

    }

}
