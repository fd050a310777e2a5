/* Stand-in part of YCVideoPlayer's controls (com.yc.video.ui.view): base of the full-size overlays shown for
   certain play states (prepare, complete, error), a centred white message on a dim background. */
package com.yc.video.ui.view;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.yc.video.player.VideoPlayer;

public abstract class StateView extends FrameLayout implements InterControlView {
    protected final TextView text;
    private BasisVideoController controller;

    protected StateView(Context context, String message) {
        super(context);
        setBackgroundColor(0x99000000);
        text = new TextView(context);
        text.setTextColor(Color.WHITE);
        text.setText(message);
        addView(text, new LayoutParams(-2, -2, Gravity.CENTER));
    }

    @Override public void attach(BasisVideoController c) { controller = c; }

    /** The player once the controller is set on one, else null. */
    protected VideoPlayer player() { return controller != null ? controller.getPlayer() : null; }
}
