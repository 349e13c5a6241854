package com.mivara.homemerchant.util;

import android.content.Context;

import com.mivara.homemerchant.base.BaseApplication;

class ViewCountTask implements Runnable {

        private final String type;
        private final String id;
        private final Context context;
        private final AppUtil.ViewCountListener listener;

        ViewCountTask(String type, String id, Context context, AppUtil.ViewCountListener listener) {
            this.type = type;
            this.id = id;
            this.context = context;
            this.listener = listener;
        }

        @Override
        public void run() {
            // Posts type and id, then calls the listener only when both context and listener are
            // non-null.
            c.e.a.i.c_2 params = new c.e.a.i.c_2();
            params.h("type", type);
            params.h("id", id);
            BaseApplication.httpUtils.H(context, c.e.a.i.h.b_2.a_2.POST, "https://stats.example/apiv1/stats/updateview", params, new c.e.a.i.g.d_2<String>() {

                // Both callbacks notify the listener the same way, so callers cannot tell success
                // from failure.
                @Override
                public void e(c.e.a.h.c_2 error, String msg) {
                    if (context != null) {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                }

                @Override
                public void h(c.e.a.i.d_2<String> response) {
                    if (context != null) {
                        if (listener != null) {
                            listener.onComplete();
                        }
                    }
                }
            });
        }
    }
