// Stand-in for Android-PullToRefresh's PullToRefreshBase (com.handmark.pulltorefresh.library, modified
// fork, not served as a jar/AAR): a vertical layout holding the refreshable view and a refresh indicator.
// A drag past the top or bottom edge of the refreshable view, or setRefreshing(), starts a refresh and
// calls the listener; onRefreshComplete() ends it.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    public interface OnLastItemVisibleListener {
        void onLastItemVisible();
    }

    private final T refreshableView;
    private final LoadingLayout loadingLayout;
    private final float pullDistance;
    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private boolean refreshing;
    private boolean autoRefreshBottom;
    private float touchDownY;
    private OnRefreshListener<T> onRefreshListener;
    private OnRefreshListener2<T> onRefreshListener2;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        refreshableView = createRefreshableView(context, attrs);
        refreshableView.setId(View.generateViewId());
        loadingLayout = new LoadingLayout(context);
        loadingLayout.setVisibility(View.GONE);
        super.addView(loadingLayout, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        super.addView(refreshableView, -1, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f));
        pullDistance = 60 * getResources().getDisplayMetrics().density;
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** Children given in a layout go into the refreshable view. */
    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        ((ViewGroup) refreshableView).addView(child, index, params);
    }

    public T getRefreshableView() {
        return refreshableView;
    }

    public ILoadingLayout getLoadingLayoutProxy() {
        return loadingLayout;
    }

    public Mode getMode() {
        return mode;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
        currentMode = mode != Mode.BOTH ? mode : Mode.PULL_FROM_START;
    }

    public Mode getCurrentMode() {
        return currentMode;
    }

    /** Sets the end the next refresh is for; the listeners read it through getCurrentMode(). */
    public void setCurrentMode(Mode currentMode) {
        this.currentMode = currentMode;
    }

    /** While set, setRefreshing() shows the indicator below the refreshable view. */
    public void setAutoRefreshBottom(boolean autoRefreshBottom) {
        this.autoRefreshBottom = autoRefreshBottom;
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        onRefreshListener = listener;
        onRefreshListener2 = null;
    }

    public void setOnRefreshListener(OnRefreshListener2<T> listener) {
        onRefreshListener2 = listener;
        onRefreshListener = null;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /** Shows the indicator at the current mode's end and calls the refresh listener, unless a refresh runs. */
    public void setRefreshing(boolean doScroll) {
        if (refreshing) {
            return;
        }
        // doScroll is ignored and nothing scrolls here; the library first scrolls the indicator
        // into view and calls the listener once that scroll finishes.
        refreshing = true;
        // One indicator moves between the top and the bottom, whereas the library keeps separate
        // header and footer layouts.
        removeView(loadingLayout);
        boolean bottom = autoRefreshBottom || currentMode == Mode.PULL_FROM_END;
        super.addView(loadingLayout, bottom ? getChildCount() : 0, loadingLayout.getLayoutParams());
        loadingLayout.setVisibility(View.VISIBLE);
        if (onRefreshListener != null) {
            onRefreshListener.onRefresh(this);
        } else if (onRefreshListener2 != null) {
            if (currentMode == Mode.PULL_FROM_START) {
                onRefreshListener2.onPullDownToRefresh(this);
            } else if (currentMode == Mode.PULL_FROM_END) {
                onRefreshListener2.onPullUpToRefresh(this);
            }
        }
    }

    public void onRefreshComplete() {
        refreshing = false;
        loadingLayout.setVisibility(View.GONE);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent event) {
        if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
            touchDownY = event.getY();
        } else if (event.getActionMasked() == MotionEvent.ACTION_MOVE && !refreshing) {
            float dy = event.getY() - touchDownY;
            // The refresh starts during the move, as soon as the drag passes the distance, and the
            // event still goes on to the children. The library instead lets the indicator follow
            // the finger and starts the refresh only on release.
            if (dy > pullDistance && mode.permitsPullFromStart() && !refreshableView.canScrollVertically(-1)) {
                currentMode = Mode.PULL_FROM_START;
                setRefreshing(true);
            } else if (-dy > pullDistance && mode.permitsPullFromEnd() && !refreshableView.canScrollVertically(1)) {
                currentMode = Mode.PULL_FROM_END;
                setRefreshing(true);
            }
        }
        return super.dispatchTouchEvent(event);
    }
}
