/* Stand-in for YCVideoPlayer's CustomGestureView (com.yc.video.ui.view): touches on the picture that no control
   took: a tap shows/hides the control bars, a double tap plays/pauses. */
package com.yc.video.ui.view;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

public class CustomGestureView extends View implements InterControlView {
    private final GestureDetector detector;
    private BasisVideoController c;

    public CustomGestureView(Context context) {
        super(context);
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override public boolean onDown(MotionEvent e) { return true; }
            @Override public boolean onSingleTapConfirmed(MotionEvent e) { c.toggleControls(); return true; }
            @Override public boolean onDoubleTap(MotionEvent e) {
                if (c.getPlayer() != null) c.getPlayer().togglePlay();
                return true;
            }
        });
    }

    @Override public void attach(BasisVideoController controller) { c = controller; }

    @Override public void onPlayStateChanged(int s) { }

    /**
     * Only taps and double taps are handled here. YCVideoPlayer's gesture view also turns vertical
     * and horizontal swipes into brightness, volume and seek changes, and shows its own feedback
     * for them.
     */
    @Override public boolean onControllerTouch(MotionEvent e) { return detector.onTouchEvent(e); }
}
