/*
 * Binds one MenuType per menu row and draws it from its select flag: selected rows get a white
 * background, blue text and a visible indicator, while others get a grey background, dark text and
 * a hidden indicator.
 */
package com.ixsarex.yuanke.ui.adapter

import android.graphics.Color
import android.widget.LinearLayout

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ixsarex.yuanke.model.MenuType
import com.renrolin.xingyun.R

class HomeLeftAdapter : BaseQuickAdapter<MenuType, BaseViewHolder>(R.layout.itmes_left_tag) {

    override fun convert(helper: BaseViewHolder, item: MenuType) {
        helper.setText(R.id.tv_tag, item.menu_name)
        // Both branches set all three properties because rows are recycled; the flag is read at
        // bind time, so changing it needs a refresh.
        if (item.select) {
            helper.getView<LinearLayout>(R.id.leftView).setBackgroundColor(Color.parseColor("#FFFFFF"))
            helper.setTextColor(R.id.tv_tag,Color.parseColor( "#29A3F6"))
            // setVisible hides with INVISIBLE, so the indicator keeps its space and rows stay
            // aligned.
            helper.setVisible(R.id.view_select,true)
        } else {
            helper.getView<LinearLayout>(R.id.leftView).setBackgroundColor(Color.parseColor("#F4F6F9"))
            helper.setTextColor(R.id.tv_tag, Color.parseColor("#343434") )
            helper.setVisible(R.id.view_select,false)
        }

    }

}
