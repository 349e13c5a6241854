/*
 * Receives the Umeng social SDK's share-post callbacks and keeps the Context it was built with; a
 * share's start and its completion both run empty bodies.
 */
package com.mivara.homemerchant.share;

import android.content.Context;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;

/***
 * 分享监听器
 */
public class MySnsPostListener implements SocializeListeners.SnsPostListener {

    private Context context;

    public MySnsPostListener(Context context) {
        this.context = context;
    }

    @Override
    public void onStart() {

    }

    /**
     * The platform, result code and entity are all ignored, so successful and failed shares are
     * treated the same.
     */
    @Override
    public void onComplete(SHARE_MEDIA platform, int eCode,
                           SocializeEntity entity) {

    }


}
