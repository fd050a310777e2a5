/*
 * Keeps a single choice across RadioButtons nested at any depth. addView walks each new child's
 * tree and hooks up every RadioButton it finds. When a button becomes checked, setChecked unchecks
 * all the others while protect is set, so their own change callbacks do nothing, and then reports
 * the id to the listener.
 */
package com.ixsarex.yuanke.widget

import android.content.Context
import android.util.AttributeSet
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.RadioButton

/**
 * A LinearLayout that groups RadioButtons placed anywhere in its tree: checking one (by tap or in
 * code) unchecks the others and reports the checked id.
 */
class XRadioGroup(context: Context, attrs: AttributeSet?) : LinearLayout(context, attrs) {

    interface OnCheckedChangeListener {
        fun onCheckedChanged(group: XRadioGroup?, checkedId: Int)
    }

    private var listener: OnCheckedChangeListener? = null
    private var protect = false
    private val buttons = ArrayList<RadioButton>()

    private val childListener = CompoundButton.OnCheckedChangeListener { button, isChecked ->
        if (!protect && isChecked) setChecked(button.id)
    }

    fun setOnCheckedChangeListener(listener: OnCheckedChangeListener?) {
        this.listener = listener
    }

    override fun addView(child: View, index: Int, params: ViewGroup.LayoutParams) {
        super.addView(child, index, params)
        collect(child)
    }

    private fun collect(view: View) {
        if (view is RadioButton) {
            // setChecked compares ids, so a button without one gets a freshly generated id.
            if (view.id == View.NO_ID) view.id = View.generateViewId()
            buttons.add(view)
            view.setOnCheckedChangeListener(childListener)
            // A button already checked in the layout unchecks the ones added before it and is
            // reported, so the last checked button added wins.
            if (view.isChecked) setChecked(view.id)
        } else if (view is ViewGroup) {
            for (i in 0 until view.childCount) collect(view.getChildAt(i))
        }
    }

    private fun setChecked(id: Int) {
        protect = true
        buttons.forEach { if (it.id != id) it.isChecked = false }
        protect = false
        listener?.onCheckedChanged(this, id)
    }
}
