// Stand-in for the modified Android-PullToRefresh fork's PullToRefreshRecycleView
// (com.handmark.pulltorefresh.library, not served as a jar/AAR): a PullToRefreshBase around a RecyclerView.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;

import androidx.recyclerview.widget.RecyclerView;

/**
 * Creates a RecyclerView from the layout's attributes and passes each setter straight to it;
 * scrollToPosition picks smooth or instant scrolling by its flag.
 */
public class PullToRefreshRecycleView extends PullToRefreshBase<RecyclerView> {

    public PullToRefreshRecycleView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected RecyclerView createRefreshableView(Context context, AttributeSet attrs) {
        return new RecyclerView(context, attrs);
    }

    public void setLayoutManager(RecyclerView.LayoutManager layoutManager) {
        getRefreshableView().setLayoutManager(layoutManager);
    }

    public void setItemAnimator(RecyclerView.ItemAnimator animator) {
        getRefreshableView().setItemAnimator(animator);
    }

    public void setHasFixedSize(boolean hasFixedSize) {
        getRefreshableView().setHasFixedSize(hasFixedSize);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void addOnScrollListener(RecyclerView.OnScrollListener listener) {
        getRefreshableView().addOnScrollListener(listener);
    }

    public void scrollToPosition(int position, boolean smooth) {
        if (smooth) {
            getRefreshableView().smoothScrollToPosition(position);
        } else {
            getRefreshableView().scrollToPosition(position);
        }
    }
}
