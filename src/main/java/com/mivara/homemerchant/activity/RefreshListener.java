package com.mivara.homemerchant.activity;

import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * A pull in either direction reloads the report stream; the pull mode decides the page.
 */
class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
    final ReportProjectActivity activity;

    RefreshListener(ReportProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onRefresh(PullToRefreshBase<ListView> refreshView) {
        activity.loadStream();
    }
}
