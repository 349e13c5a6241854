// Stand-in for the Umeng share SDK's SocializeEntity (com.umeng.socialize.bean, not served by a
// registry): what one share sent, handed to the share listener and kept in ShareAction.shares.
package com.umeng.socialize.bean;

public class SocializeEntity {
    public final SHARE_MEDIA platform;
    public final String title;
    public final String text;
    public final String targetUrl;
    public final String imageUrl;

    public SocializeEntity(SHARE_MEDIA platform, String title, String text, String targetUrl, String imageUrl) {
        this.platform = platform;
        this.title = title;
        this.text = text;
        this.targetUrl = targetUrl;
        this.imageUrl = imageUrl;
    }
}
