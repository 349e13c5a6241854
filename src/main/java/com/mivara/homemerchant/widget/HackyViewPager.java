package com.mivara.homemerchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;

import androidx.viewpager.widget.ViewPager;

/**
 * A ViewPager that can be locked against swiping, and whose pages after the locked position
 * cannot be selected. It also swallows the IllegalArgumentException that zoomable photo pages can
 * cause while the pager intercepts a multi-touch gesture.
 */
public class HackyViewPager extends ViewPager {

    private boolean locked;

    /**
     * The last page setCurrentItem may select; no limit until set.
     */
    private int lockedPosition = Integer.MAX_VALUE;

    public HackyViewPager(Context context) {
        super(context);
    }

    public HackyViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * While locked, swiping does not change pages; setCurrentItem still does.
     */
    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public int getLockedPosition() {
        return lockedPosition;
    }

    public void setLockedPosition(int lockedPosition) {
        this.lockedPosition = lockedPosition;
    }

    @Override
    public void setCurrentItem(int item) {
        super.setCurrentItem(Math.min(item, lockedPosition));
    }

    @Override
    public void setCurrentItem(int item, boolean smoothScroll) {
        super.setCurrentItem(Math.min(item, lockedPosition), smoothScroll);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (locked) {
            return false;
        }
        try {
            return super.onInterceptTouchEvent(ev);
        } catch (IllegalArgumentException e) {
            return false;
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return !locked && super.onTouchEvent(ev);
    }
}
