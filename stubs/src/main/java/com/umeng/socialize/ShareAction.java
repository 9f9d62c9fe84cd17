// Stand-in for the Umeng share SDK's ShareAction: hands the link to Android's share chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMWeb;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform;
    private UMWeb web;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.web = web;
        return this;
    }

    public void share() {
        Intent send = new Intent(Intent.ACTION_SEND);
        send.setType("text/plain");
        if (!TextUtils.isEmpty(web.getTitle())) send.putExtra(Intent.EXTRA_SUBJECT, web.getTitle());
        send.putExtra(Intent.EXTRA_TEXT, TextUtils.isEmpty(web.getDescription())
                ? web.toUrl() : web.getDescription() + "\n" + web.toUrl());
        // Unlike the share SDK, which shares straight to the chosen platform, this stub opens
        // Android's chooser, titled with the platform's name.
        activity.startActivity(Intent.createChooser(send, platform.name()));
    }
}
