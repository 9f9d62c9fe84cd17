// Stand-in for the ad SDK's push-notification template, carried as JSON in the intent extra "template".
package com.aliyun.da.render.push;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.aliyun.da.render.rest.AliveInfo;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class Template {
    public String adid, pushid, source, globalId, appPkg, btnClickUrl, browserUrl, actionType, deeplink;
    public int enable_individual;
    public Map<String, String> target_ad;
    public AliveInfo alive;
    public ArrayList<String> eventMonitor, clickMonitor;
    public List<RichButton> richBtnList;
    public transient Intent actionIntent;

    public static Template getTemplateFormIntent(Context context, Intent intent, boolean fromNotification) {
        String json = intent.getStringExtra("template");
        if (TextUtils.isEmpty(json)) return null;
        Template t = new Gson().fromJson(json, Template.class);
        if (t != null && !TextUtils.isEmpty(t.deeplink)) {
            t.actionIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(t.deeplink)).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        return t;
    }
}
