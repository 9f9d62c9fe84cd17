// Stand-in for the Umeng share SDK's UMImage: a share thumbnail given as a resource or a URL.
package com.umeng.socialize.media;

import android.content.Context;

public class UMImage {
    final String url;
    final int resId;

    public UMImage(Context context, int resId) {
        this.url = null;
        this.resId = resId;
    }

    public UMImage(Context context, String url) {
        this.url = url;
        this.resId = 0;
    }
}
