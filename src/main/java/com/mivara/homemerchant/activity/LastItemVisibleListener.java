/*
 * Turns reaching the end of the report list into an automatic bottom refresh, which
 * RefreshListener passes to loadStream as a next-page load.
 */
package com.mivara.homemerchant.activity;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * Reaching the last row starts a bottom refresh, which loads the next page.
 */
class LastItemVisibleListener implements PullToRefreshBase.OnLastItemVisibleListener {
    final ReportProjectActivity activity;

    LastItemVisibleListener(ReportProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLastItemVisible() {
        // PULL_FROM_END is set first so that StreamLoadCallback appends the result instead of
        // replacing the list.
        activity.pullToRefreshList.setCurrentMode(PullToRefreshBase.Mode.PULL_FROM_END);
        activity.pullToRefreshList.setAutoRefreshBottom(true);
        activity.pullToRefreshList.setRefreshing(true);
        activity.pullToRefreshList.setAutoRefreshBottom(false);
    }
}
