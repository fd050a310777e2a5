/*
 * Binds one DownloadSectionBean per row. The optional course supplies the title, subtitle, total
 * and cover image, and the bean's audio list supplies how many lessons are downloaded.
 */
package com.ixsarex.yuanke.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsarex.yuanke.expand.GlideApp
import com.ixsarex.yuanke.model.DownloadSectionBean
import com.renrolin.xingyun.R

class DownLoadAdapter : BaseQuickAdapter<DownloadSectionBean, BaseViewHolder>(R.layout.layout_heade_download) {
    override fun convert(helper: BaseViewHolder, item: DownloadSectionBean) {
        // A download whose course text was empty or unreadable has no course: title and subtitle stay
        // empty.
        helper.setText(R.id.tv_title, item.course?.course_title)
        helper.setText(R.id.tv_context, item.course?.course_subtitle)
        // A missing course shows "共0讲".
        helper.setText(R.id.tv_coure_total, "共${item.course?.course_total ?: 0}讲")
        // The downloaded count is the size of the audio list: three entries give "已下载3讲".
        helper.setText(R.id.items_peoplecount, "已下载${item.audioBeanList.size}讲")


        val img = helper.getView<ImageView>(R.id.items_img)
        // With no course, the URL is null and Glide receives a null model; otherwise the trimmed
        // URL is loaded.
        GlideApp.with(img.context).load(item.course?.course_imgurl?.trim())
                .centerCrop()
                .error(R.drawable.shape_err_image)
                .placeholder(R.drawable.shape_err_image)
                .into(img)
    }

}
