/*
 * A base for dialogs built from a layout. onCreateView inflates intLayoutId and hands the view,
 * wrapped in a ViewHolder, to convertView for the subclass to fill in. onStart, once the dialog
 * window exists, applies what the chainable setters stored: cancelability, a transparent
 * background, the dim amount, the gravity, and a width that is either full screen or the screen
 * less the margin on each side. Values set after the dialog has started take effect only at its
 * next onStart.
 */
package com.ixsarex.yuanke.widget.dialog.fragment

import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.os.Bundle
import android.util.TypedValue
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager

/**
 * A DialogFragment showing a layout; its window gets the dim amount, gravity and side margin
 * (dp) set through the chainable setters.
 */
abstract class BaseDialogFragment : DialogFragment() {
    private var margin = 0
    private var dimAmount = 0.5f
    private var gravity = Gravity.CENTER
    private var outCancel = true

    abstract fun intLayoutId(): Int

    abstract fun convertView(holder: ViewHolder, dialog: BaseDialogFragment)

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // STYLE_NO_TITLE with theme 0 removes the title area and keeps the default dialog theme.
        setStyle(STYLE_NO_TITLE, 0)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val view = inflater.inflate(intLayoutId(), container, false)
        convertView(ViewHolder(view), this)
        return view
    }

    override fun onStart() {
        super.onStart()
        isCancelable = outCancel
        val window = dialog?.window ?: return
        window.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        val params = window.attributes
        params.dimAmount = dimAmount
        params.gravity = gravity
        // For example, a margin of 16 on a screen of density 3.0 gives 48 px, so a screen 1080 px
        // wide gets a dialog 984 px wide; a margin of 0 means full width.
        val px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, margin.toFloat(), resources.displayMetrics).toInt()
        params.width = if (margin == 0) WindowManager.LayoutParams.MATCH_PARENT
        else resources.displayMetrics.widthPixels - 2 * px
        params.height = WindowManager.LayoutParams.WRAP_CONTENT
        window.attributes = params
        window.addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND)
    }

    fun setMargin(margin: Int): BaseDialogFragment {
        this.margin = margin
        return this
    }

    fun setDimAmout(dimAmount: Float): BaseDialogFragment {
        this.dimAmount = dimAmount
        return this
    }

    fun setGravity(gravity: Int): BaseDialogFragment {
        this.gravity = gravity
        return this
    }

    fun setOutCancel(outCancel: Boolean): BaseDialogFragment {
        this.outCancel = outCancel
        return this
    }

    fun show(manager: FragmentManager): BaseDialogFragment {
        // Using the current time as the tag gives each shown dialog its own tag.
        super.show(manager, System.currentTimeMillis().toString())
        return this
    }
}
