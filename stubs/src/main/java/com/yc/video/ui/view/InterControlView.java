/* Stand-in for YCVideoPlayer's control-component contract (com.yc.video.ui.view): a View added to a
   BasisVideoController gets the controller, every play state, control-bar show/hide and unhandled touches. */
package com.yc.video.ui.view;

import android.view.MotionEvent;

public interface InterControlView {
    default void attach(BasisVideoController controller) { }

    void onPlayStateChanged(int playState);

    /** The control bars are shown (tap, pause, state change) or hidden (a few seconds into playing). */
    default void onControlsShown(boolean shown) { }

    /** A touch no view took; true if handled. */
    default boolean onControllerTouch(MotionEvent e) { return false; }
}
