/*
 * Handles the reply to the stream-read request that StreamReadTask posts and turns it into one
 * display-ready TrendData for the row at task.position. parseResponse decodes the JSON and fills
 * in the derived fields: the joined praiser names, the content with its progress prefix and the
 * relative create time. When task.kind is 2 it also collapses the item to a praise row. onParsed
 * hands the result to task.listener.onItemUpdated, while a request failure calls
 * task.listener.onRefresh and shows a toast. The context, listener and row data all come from the
 * owning task.
 */
package com.mivara.homemerchant.util;

import android.widget.Toast;

import com.mivara.homemerchant.R;
import com.mivara.homemerchant.data.ErrorData;
import com.mivara.homemerchant.data.PraiseData;
import com.mivara.homemerchant.data.TrendData;
import com.mivara.homemerchant.widget.MessageToast;

import java.lang.reflect.Type;
import java.text.SimpleDateFormat;
import java.util.Locale;
import lib.net.http.exception.HttpResponse;
import lib.net.http.request.ResponseInfo;
import lib.net.http.request.callback.ResponseCallback;

class StreamReadHandler extends ResponseCallback<String> {

    final StreamReadTask task;

    StreamReadHandler(StreamReadTask task) {
        this.task = task;
    }

    @Override
    public void onError(HttpResponse response, String error) {
        // The listener is told to refresh before any toast, whatever the failure was.
        task.listener.onRefresh();
        // A null message, or one naming an unknown host or a timeout, counts as lost connectivity;
        // any other error is decoded from the response's error body as ErrorData.
        if(error == null || error.contains("java.net.UnknownHostException") || error.contains("timed out")) {
            new MessageToast(task.context, task.context.getResources().getString(R.string.failed_service_connect), Toast.LENGTH_SHORT);
        } else {
            com.google.gson.Gson gson = new com.google.gson.Gson();
            Type type = new ErrorTypeToken(this).getType();
            // Any failure while decoding, including a null response, body or error field, lands in
            // the catch and shows the generic JSON-error text instead.
            try {
                ErrorData data = (ErrorData) gson.fromJson(response.getErrorBody(), type);
                new MessageToast(task.context, data.error.getMessage(), Toast.LENGTH_SHORT);
            } catch (Exception e) {
                e.printStackTrace();
                new MessageToast(task.context, task.context.getResources().getString(R.string.failed_service_json_error), Toast.LENGTH_SHORT);
            }
        }
    }

    @Override
    public Object parseResponse(ResponseInfo<String> result) {
        Type type = new TrendTypeToken(this).getType();
        TrendData data = null;
        try {
            data = (TrendData) JsonUtils.fromJson(result.result, type);
            if(data != null) {
                StringBuffer mStringBuffer = new StringBuffer();
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA);

                // Praiser usernames are joined with "、" and the trailing separator is dropped, so
                // u1 and u2 give "u1、u2". If supports_num is positive but the praise list is
                // empty, deleteCharAt(-1) throws and null is returned.
                if(data.getSupports_num() > 0) {
                    for (PraiseData supportsBean : data.getPraises()) {
                        mStringBuffer.append(supportsBean.getUsername());
                        mStringBuffer.append("、");
                    }
                    mStringBuffer.deleteCharAt(mStringBuffer.length() - 1);
                    data.setSupportsString(mStringBuffer.toString());
                }

                // The buffer is emptied so the supports string does not leak into the content
                // built next.
                if(mStringBuffer.length() > 0) {
                    mStringBuffer.delete(0, mStringBuffer.length());
                }

                // Worker-role items are prefixed with the deploy progress and all others with the
                // design progress. A roleid that is not an integer throws NumberFormatException,
                // and the result becomes null.
                mStringBuffer.append(Integer.valueOf(data.getRoleid()).intValue() == DisplayUtils.ROLE_WORKER ? data.getDeploy_order_progress() : data.getDesign_order_progress());
                mStringBuffer.append(data.getContent());

                data.setDealContent(mStringBuffer.toString());

                // An unparseable create_time throws here and is caught below, and no data is
                // returned.
                data.setDealCreateTime(DateTimeUtils.formatRelative(simpleDateFormat.parse(data.getCreate_time()), task.context));

                // For kind 2 the item becomes a praise row and its images are dropped.
                if(task.kind == 2) {
                    data.setDataKind(2);
                    data.setImages(null);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            data = null;
        }
        return data;
    }

    @Override
    public void onParsed(Object param) {
        // A null result still reaches onItemUpdated after the toast, so the listener must accept a
        // null item.
        if(param == null){
            new MessageToast(task.context, task.context.getResources().getString(R.string.success_service_json_error), Toast.LENGTH_SHORT);
        }
        final TrendData trendItem = (TrendData) param;
        task.listener.onItemUpdated(trendItem, task.position);
    }
}
