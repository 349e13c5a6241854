// Stand-in for the Umeng share SDK's UMImage (com.umeng.socialize.media, not served by a registry): the
// image of a share, given by its URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    public final String url;

    public UMImage(Context context, String url) {
        this.url = url;
    }
}
