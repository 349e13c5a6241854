// Stand-in for the Umeng share SDK's ShareAction (com.umeng.socialize, not served by a registry; no
// platform app is reached): collects the share's content; share() records it in ShareAction.shares and
// reports success to the callback.
package com.umeng.socialize;

import android.app.Activity;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.bean.SocializeEntity;
import com.umeng.socialize.controller.listener.SocializeListeners;
import com.umeng.socialize.media.UMImage;

import java.util.ArrayList;
import java.util.List;

public class ShareAction {
    /** The SDK's success code. */
    public static final int SUCCESS = 200;
    /** Every share made, oldest first. */
    public static final List<SocializeEntity> shares = new ArrayList<>();

    private SHARE_MEDIA platform;
    private String title;
    private String text;
    private String targetUrl;
    private UMImage image;
    private SocializeListeners.SnsPostListener callback;

    public ShareAction(Activity activity) {
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withTitle(String title) {
        this.title = title;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withTargetUrl(String targetUrl) {
        this.targetUrl = targetUrl;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.image = image;
        return this;
    }

    public ShareAction setCallback(SocializeListeners.SnsPostListener callback) {
        this.callback = callback;
        return this;
    }

    public void share() {
        SocializeEntity entity = new SocializeEntity(platform, title, text, targetUrl,
                image == null ? null : image.url);
        synchronized (shares) {
            shares.add(entity);
        }
        if (callback != null) {
            callback.onStart();
            callback.onComplete(platform, SUCCESS, entity);
        }
    }
}
