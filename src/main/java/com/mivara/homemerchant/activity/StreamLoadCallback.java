/*
 * Receives one page of the report stream for ReportProjectActivity and merges it into the
 * adapter's own item list, editing that list in place before notifying the adapter. The list's
 * current pull mode decides whether the page replaces or extends the list, and pageNumber always
 * holds the number of the next page to request. A null page, a page without data and a network
 * error all end in the error layout.
 */
package com.mivara.homemerchant.activity;

import android.view.View;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.mivara.homemerchant.data.TrendData;
import com.mivara.homemerchant.util.JsonUtils;

import java.util.List;

import lib.net.http.exception.HttpResponse;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;

/**
 * One page of reports, {"total_nums":N,"data":[trend...]}. A top pull replaces the list, a bottom
 * pull appends; pageNumber then names the next page to load.
 */
class StreamLoadCallback extends ResponseCallback<String> {
    final ReportProjectActivity activity;

    StreamLoadCallback(ReportProjectActivity activity) {
        this.activity = activity;
    }

    @Override
    public Object parseResponse(ResponseInfo<String> info) {
        try {
            return JsonUtils.fromJson(info.result, TrendData.class);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onParsed(Object result) {
        TrendData page = (TrendData) result;
        // Handled exactly like a network failure, so the existing list stays as it was.
        if (page == null || page.getData() == null) {
            onError(null, null);
            return;
        }
        activity.loadLayout.setVisibility(View.GONE);
        activity.errorLayout.setVisibility(View.GONE);
        activity.pullToRefreshList.onRefreshComplete();
        List<TrendData> list = activity.adapter.getItems();
        // A top pull starts over: pageNumber is reset to 1, and a non-empty page then moves it to
        // 2.
        if (activity.pullToRefreshList.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_START) {
            list.clear();
            activity.pageNumber = 1;
        }
        list.addAll(page.getData());
        // An empty page leaves pageNumber unchanged, so the next bottom pull asks for the same
        // page again; with pages 1 and 2 loaded pageNumber is 3, and an empty page 3 keeps it at
        // 3.
        if (page.getData().size() > 0) {
            activity.pageNumber++;
        }
        // The no-data view follows the merged list, so an empty later page does not show it while
        // earlier items remain.
        activity.noDataContainer.setVisibility(list.isEmpty() ? View.VISIBLE : View.GONE);
        activity.adapter.notifyDataSetChanged();
    }

    @Override
    public void onError(HttpResponse error, String msg) {
        activity.loadLayout.setVisibility(View.GONE);
        activity.pullToRefreshList.onRefreshComplete();
        // The error view shows even when items are already listed.
        activity.errorLayout.setVisibility(View.VISIBLE);
    }
}
