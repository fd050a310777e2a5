/*
 * Binds one Article per row with its content, name, read and like counts, and a flag shown only
 * for free articles.
 */
package com.ixsarex.yuanke.ui.adapter

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsarex.yuanke.model.Article
import com.renrolin.xingyun.R

class HomeRightAdapter : BaseQuickAdapter<Article, BaseViewHolder>(R.layout.itmes_right_tag) {

    override fun convert(helper: BaseViewHolder, item: Article) {
        helper.setText(R.id.tv_wz_mTitle, item.article_content)
        helper.setText(R.id.tv_wz_title, item.article_name)
        helper.setText(R.id.tv_view,item.article_read.toString())
        helper.setText(R.id.tv_like,item.article_like.toString())
        // An is_free of 1 shows the flag; any other value makes it invisible while keeping its
        // space.
        helper.setVisible(R.id.tv_flag,item.is_free==1)

    }

}
