/*
 * Carries what is needed to re-read one stream and update its row: the stream id, the context, the
 * listener, and the row's kind and position. When its onComplete is invoked, it posts a signed
 * read request with the current role id and uid. The StreamReadHandler it creates reads these
 * fields back to build the result and deliver it.
 */
package com.mivara.homemerchant.util;

import android.content.Context;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.base.BaseApplication;
import lib.net.http.request.RequestParams;
import lib.net.http.request.client.RequestTypes.HttpMethod;

class StreamReadTask implements AppUtil.ViewCountListener {

    final String  streamId;
    final Context context;
    final TrendActions.ItemActionListener listener;
    final int kind;
    final int position;

    StreamReadTask(final String streamId, Context context,
                   final TrendActions.ItemActionListener listener,
                   final int kind, final int position) {
        this.streamId = streamId;
        this.context = context;
        this.listener = listener;
        this.kind = kind;
        this.position = position;
    }

    @Override
    public void onComplete() {
        RequestParams params = new RequestParams();
        params.add("id", streamId);
        params.add("roleid", App.settings.getRoleId());
        params.add("uid", App.settings.getUid());
        BaseApplication.httpUtils.requestSigned(context, HttpMethod.POST, "https://api.service.example/apiv1/stream/read",params,
                                                new StreamReadHandler(this));
    }
}
