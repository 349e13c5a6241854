package com.mivara.homemerchant.util;

import android.content.Context;

import com.mivara.homemerchant.App;
import com.mivara.homemerchant.base.BaseApplication;

/**
 * Deferred reread of one stream. It keeps the listener, position and kind that StreamReadHandler
 * uses to update the row.
 */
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
        c.e.a.i.c_2 params = new c.e.a.i.c_2();
        params.h("id", streamId);
        params.h("roleid", App.settings.getRoleId());
        params.h("uid", App.settings.getUid());
        BaseApplication.httpUtils.request(context, c.e.a.i.h.b_2.a_2.POST, "https://api.service.example/apiv1/stream/read",params,
                                                new StreamReadHandler(this));
    }
}
