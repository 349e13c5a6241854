/*
 * Handles the response for an order looked up by id. parseResponse reduces the response to its
 * first order. onParsed copies that order's title, start time, owner uid and progress id into the
 * activity's header views and fields, then calls loadStream, so the report request starts only
 * after the order is known. Any failure, an unreadable body included, ends in the activity's error
 * layout.
 */
package com.mivara.homemerchant.activity;

import android.view.View;

import com.mivara.homemerchant.data.ProjectData;
import com.mivara.homemerchant.util.JsonUtils;

import lib.net.http.exception.HttpResponse;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;

/**
 * Order lookup for a report screen opened with only an order id: fills the header as loadData
 * does for a titled start, then loads the reports. The answer is an order page,
 * {"total_nums":N,"data":[order]}; its first order is used.
 */
class OrderLoadCallback extends ResponseCallback<String> {
    final ReportProjectActivity activity;
    final String orderId;

    OrderLoadCallback(ReportProjectActivity activity, String orderId) {
        this.activity = activity;
        this.orderId = orderId;
    }

    @Override
    public Object parseResponse(ResponseInfo<String> info) {
        try {
            ProjectData orders = JsonUtils.fromJson(info.result, ProjectData.class);
            // An empty data array throws here and the exception is caught, so onParsed gets null
            // and shows the error layout just as it would for a network failure.
            return orders.data[0];
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    @Override
    public void onParsed(Object result) {
        if (result == null) {
            onError(null, null);
            return;
        }
        ProjectData order = (ProjectData) result;
        // orderId is stored only on success, so a failed lookup leaves the activity's earlier
        // value in place.
        activity.orderId = orderId;
        activity.titleView.setText(order.getTitle() + "汇报");
        activity.nameView.setText(order.getTitle());
        activity.contractNumView.setText("合同号：" + orderId);
        activity.openTime = order.getDateFromBegin_time();
        activity.contractTimeView.setText("开工时间：" + activity.openTime);
        activity.contractNumView.setVisibility(View.VISIBLE);
        activity.contractTimeView.setVisibility(View.VISIBLE);
        activity.userUid = order.getUid();
        activity.stageId = order.getProgress_id();
        activity.loadStream();
    }

    @Override
    public void onError(HttpResponse error, String msg) {
        // The loading view gives way to the error view; no retry is started from here.
        activity.loadLayout.setVisibility(View.GONE);
        activity.errorLayout.setVisibility(View.VISIBLE);
    }
}
