package com.mivara.homemerchant.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

/**
 * A SwipeRefreshLayout that asks a listener whether its content can still scroll up, for content
 * whose first child is not the scrolling view.
 */
public class SwipeRefreshLayoutEx extends SwipeRefreshLayout {

    public interface OnChildScrollUpListener {
        public boolean canChildScrollUp();
    }

    private OnChildScrollUpListener childScrollUpListener;

    public SwipeRefreshLayoutEx(Context context) {
        super(context);
    }

    public SwipeRefreshLayoutEx(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnChildScrollUpListener(OnChildScrollUpListener listener) {
        this.childScrollUpListener = listener;
    }

    @Override
    public boolean canChildScrollUp() {
        if (childScrollUpListener != null) {
            return childScrollUpListener.canChildScrollUp();
        }
        return super.canChildScrollUp();
    }
}
