/*
 * Lets the list overscroll vertically by a fixed amount, whatever limit the platform passes in.
 */
package com.mivara.homemerchant.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

/**
 * A ListView that can be pulled up to 100 dp past either end and springs back when released.
 */
public class BounceListView extends ListView {

    private int maxOverScroll;

    public BounceListView(Context context) {
        this(context, null);
    }

    public BounceListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // This is 100 dp in pixels; at a density of 3.0 it is 300 px.
        maxOverScroll = (int) (100 * context.getResources().getDisplayMetrics().density);
        setOverScrollMode(OVER_SCROLL_ALWAYS);
    }

    @Override
    protected boolean overScrollBy(int deltaX, int deltaY, int scrollX, int scrollY, int scrollRangeX,
                                   int scrollRangeY, int maxOverScrollX, int maxOverScrollY, boolean isTouchEvent) {
        // Only the vertical limit is replaced; the horizontal limit is passed through unchanged.
        return super.overScrollBy(deltaX, deltaY, scrollX, scrollY, scrollRangeX, scrollRangeY,
                maxOverScrollX, maxOverScroll, isTouchEvent);
    }
}
