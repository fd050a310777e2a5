/* Stand-in for FlycoRoundView (com.flyco.roundview.RoundViewDelegate): keeps the view's background as a
 * GradientDrawable (taken from the layout's shape, or built from its colour) and redraws its stroke. */
package com.flyco.roundview;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.view.View;

public class RoundViewDelegate {
    private final View view;
    private final GradientDrawable background;
    private final int strokeWidth;

    RoundViewDelegate(View view) {
        this.view = view;
        Drawable bg = view.getBackground();
        if (bg instanceof GradientDrawable) {
            background = (GradientDrawable) bg.mutate();
        } else {
            background = new GradientDrawable();
            background.setColor(bg instanceof ColorDrawable ? ((ColorDrawable) bg).getColor() : Color.TRANSPARENT);
            view.setBackground(background);
        }
        strokeWidth = Math.max(1, Math.round(view.getResources().getDisplayMetrics().density));
    }

    public void setStrokeColor(int strokeColor) {
        background.setStroke(strokeWidth, strokeColor);
        view.invalidate();
    }
}
