/*
 * Turns each string in the list into a rounded text view, inflated from a layout, for a flow
 * layout.
 */
package com.ixsarex.yuanke.ui.adapter

import android.view.LayoutInflater
import android.view.View

import com.flyco.roundview.RoundTextView
import com.renrolin.xingyun.R
import com.zhy.view.flowlayout.FlowLayout
import com.zhy.view.flowlayout.TagAdapter

class HistoryTagAdapter(datas: MutableList<String>) : TagAdapter<String>(datas) {
    override fun getView(parent: FlowLayout, position: Int, s: String): View {
        // Inflated without a parent, so each call builds a new view and the layout root's own
        // layout parameters are not applied.
        val tagView=LayoutInflater.from(parent.context).inflate(R.layout.itmes_historytag, null) as RoundTextView
        tagView.text=s
        return tagView
    }
}
