// Stand-in for the news SDK: init answers on the caller's thread; news lists live on the vendor server replacement (host setting kids.host).
package com.jaltalor.sdk.openapi;

import android.content.Context;
import android.net.Uri;
import android.text.TextUtils;

import java.util.UUID;

public class JaltalorApi {
    private static String base() {
        return "http://" + System.getProperty("kids.host", "127.0.0.1") + ":8081/jaltalor/";
    }

    public static void init(Context context, JaltalorServiceConfig config) {
        if (config.listener == null) return;
        if (TextUtils.isEmpty(config.appUid)) {
            config.listener.onError("appUid is empty", -1);
            return;
        }
        String webUrl = Uri.parse(base() + "news").buildUpon().appendQueryParameter("uid", config.appUid)
                .appendQueryParameter("location", config.location == null ? "" : config.location).toString();
        config.listener.onSuccess(webUrl, config.appUid, UUID.randomUUID().toString().replace("-", ""));
    }

    public static String getNewsListUrl(Context context, String uid, String tid, String op, String channelCode) {
        return Uri.parse(base() + "newslist").buildUpon().appendQueryParameter("uid", uid).appendQueryParameter("tid", tid)
                .appendQueryParameter("op", op).appendQueryParameter("channel", channelCode).toString();
    }
}
