/*
 * Makes a dialog without subclassing. setLayoutId and setConvertListener store what intLayoutId
 * and convertView return, and both return this so the calls chain. The layout id stays 0 until it
 * is set.
 */
package com.ixsarex.yuanke.widget.dialog.fragment;

/** A BaseDialogFragment whose layout and view setup are given by the caller. */
public class CommonDialog extends BaseDialogFragment {
    private int layoutId;
    private ViewConvertListener convertListener;

    public interface ViewConvertListener {
        void convertView(ViewHolder holder, BaseDialogFragment dialog);
    }

    public static CommonDialog newInstance() {
        return new CommonDialog();
    }

    public CommonDialog setLayoutId(int layoutId) {
        this.layoutId = layoutId;
        return this;
    }

    public CommonDialog setConvertListener(ViewConvertListener convertListener) {
        this.convertListener = convertListener;
        return this;
    }

    @Override
    public int intLayoutId() {
        return layoutId;
    }

    @Override
    public void convertView(ViewHolder holder, BaseDialogFragment dialog) {
        // With no listener set, the inflated layout is shown as it is.
        if (convertListener != null) convertListener.convertView(holder, dialog);
    }
}
