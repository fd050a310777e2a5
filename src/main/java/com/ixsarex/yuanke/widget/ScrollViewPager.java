/*
 * Lets swiping be switched off with setScroll(false). While it is off, both touch methods return
 * false without calling ViewPager, so the pager neither takes nor handles touches, while
 * setCurrentItem still changes pages.
 */
package com.ixsarex.yuanke.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/** A ViewPager whose swiping can be switched off; pages can still be set in code. */
public class ScrollViewPager extends ViewPager {
    private boolean scroll = true;

    public ScrollViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean getScroll() {
        return scroll;
    }

    public void setScroll(boolean scroll) {
        this.scroll = scroll;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return scroll && super.onTouchEvent(ev);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Because the pager does not intercept, the touches go on to the page's children.
        return scroll && super.onInterceptTouchEvent(ev);
    }
}
