/*
 * Binds one Course per list row with its cover image, title, subtitle, lesson count, participant
 * count and prices, choosing between a price pair and a free label by the new price.
 */
package com.ixsarex.yuanke.ui.adapter

import android.widget.ImageView

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsarex.yuanke.expand.GlideApp
import com.ixsarex.yuanke.model.Course
import com.renrolin.xingyun.R

class CoureAdapter : BaseQuickAdapter<Course, BaseViewHolder>(R.layout.itmes_coure) {
    var key = ""
    override fun convert(helper: BaseViewHolder, item: Course) {
        val img = helper.getView<ImageView>(R.id.items_img)
        GlideApp.with(img.context).load(item.course_imgurl.trim())
                .centerCrop()
                .error(R.drawable.shape_err_image)
                .placeholder(R.drawable.shape_err_image)
                .into(img)
        helper.setText(R.id.tv_title, item.course_title)
        helper.setText(R.id.tv_context, item.course_subtitle)
        // Counts are appended to fixed suffixes: 30 lessons give "30讲", and 120 people give
        // "120人已参与".
        helper.setText(R.id.tv_coure_total, item.course_total.toString() + "讲")
        helper.setText(R.id.items_peoplecount, item.course_people.toString() + "人已参与")
        helper.setText(R.id.tv_coure_price, "活动价:¥" + item.course_newprice)
        helper.setText(R.id.tv_coure_oldprice, "原价:¥" + item.course_oldprice)
        // setGone shows the view when the flag is true and removes it otherwise, so both prices
        // appear only for a positive new price.
        helper.setGone(R.id.tv_coure_price, item.course_newprice > 0)
        helper.setGone(R.id.tv_coure_oldprice, item.course_newprice > 0)
        // A new price of exactly 0.0 shows only the free label; a negative price hides all three
        // views.
        helper.setGone(R.id.tv_free, item.course_newprice == 0.0)

    }

}
