package com.ixsarex.yuanke.widget.dialog.fragment

import android.util.SparseArray
import android.view.View

/** Finds views of a dialog's layout by id, caching each one. */
class ViewHolder(private val convertView: View) {
    private val views = SparseArray<View>()

    @Suppress("UNCHECKED_CAST")
    fun <T : View> getView(id: Int): T {
        var view = views.get(id)
        if (view == null) {
            view = convertView.findViewById(id)
            views.put(id, view)
        }
        return view as T
    }
}
