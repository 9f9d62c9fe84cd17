/*
 * Acts as a trampoline: it reads the launching intent, starts the real target (an app, a URI, or
 * WebViewActivity), reports click events and then closes itself. handleIntent runs from both
 * onCreate and onNewIntent and picks a handler by the "type" extra. The handlers are for push
 * notification clicks, for "alive" package launches, and for feed links carried in the intent's
 * data URI. The fields callingPkg, adId and spotId are written by the handlers and later read when
 * a WebViewActivity intent is built, so each handler has to set them before it dispatches.
 * handleIntent's finally block calls finish after every path, including early returns and
 * exceptions.
 */
package com.aliyun.da.render.activity;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Base64;

import com.aliyun.da.render.AdClient;
import com.aliyun.da.render.push.RichButton;
import com.aliyun.da.render.push.Template;
import com.aliyun.da.render.report.AdManager;
import com.aliyun.da.render.rest.AliveInfo;
import com.aliyun.da.render.rest.ForwardData;
import com.aliyun.da.render.util.AppUtils;
import com.aliyun.da.render.util.LogUtil2;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.util.ArrayList;
import java.util.List;

public class ForwardActivity extends Activity {

    /**
     * Package of the activity that started this one for a result, or the "pkg" value from feed
     * data. dispatchForward passes it on as "fromPkg".
     */
    private String callingPkg = "";
    /**
     * Ad id taken from the push template or from the feed data. Both startWebViewActivity and
     * dispatchForward send it as "openID".
     */
    private String adId = "";
    /**
     * Set only by the feed path and passed on only by dispatchForward, as "spotId".
     */
    private String spotId = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        handleIntent();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Replaces the stored intent so that getIntent inside handleIntent sees the new extras
        // instead of the ones the activity was first created with.
        setIntent(intent);
        handleIntent();
    }

    private void handleIntent() {
        try {
            Intent intent = getIntent();
            if (intent != null) {

                // getCallingActivity is non-null only when the caller used startActivityForResult.
                // Otherwise callingPkg keeps its earlier value, which is empty on the first run.
                ComponentName cn = ForwardActivity.this.getCallingActivity();
                if (cn != null) {
                    callingPkg = cn.getPackageName();
                }
                String type = intent.getStringExtra("type");
                LogUtil2.warn("ForwardActivity", "ForwardActivity onCreate type:" + type);
                // Types are matched exactly. A missing or unknown type falls through to the feed
                // handler, which expects a data URI.
                if ("push".equals(type)) {
                    dealPushIntent(intent);
                } else if ("alive".equals(type)) {
                    dealAliveIntent(intent);
                } else {
                    dealFeedsIntent(intent);
                }
            }
        } catch (Exception e) {
            LogUtil2.info("ForwardActivity", e.getMessage(), e);
        }finally {
            // Runs after success, after an early return and after an exception alike, so the
            // activity finishes as soon as it has handed off.
            closeActivity();
        }
    }

    private void closeActivity() {
        finish();
    }
    

    /**
     * Needs a non-empty "pkg" extra, and returns without reporting if it is absent. With no
     * "action" the package is launched through AppUtils.startApp; otherwise the action URI is
     * viewed. The event URLs are reported under "app_alive_click" after either path, even when no
     * activity could handle the URI.
     */
    private void dealAliveIntent(Intent intent) {
        String pkg = intent.getStringExtra("pkg");
        if (TextUtils.isEmpty(pkg)) {
            LogUtil2.warn("ForwardActivity", "no alive package data");
            return;
        }
        String appUri = intent.getStringExtra("action");
        ArrayList<String> eventUrls = intent.getStringArrayListExtra("eventUrls");

        if (TextUtils.isEmpty(appUri)) { // 跳转到主界面
            LogUtil2.info("ForwardActivity", "dealAlive start main activity for :" + pkg);
            AppUtils.startApp(ForwardActivity.this, pkg);
        } else { // 直接跳转action
            try {
                Uri uri = Uri.parse(appUri);
                Intent toIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(toIntent);
            } catch (ActivityNotFoundException e) {
                LogUtil2.warn("ForwardActivity", "activity not found, action:" + appUri);
            }
        }
        AdManager.getInstance().reportEvents(getApplicationContext(), eventUrls,
            "app_alive_click");
    }

    private boolean startH5Activity(String originUri) {
        if (TextUtils.isEmpty(originUri)) {
            return false;
        }

        final String ACTION_H5 = "yunosad://web?url=";
        String encodeUri = ACTION_H5 + Base64.encodeToString(originUri.getBytes(), Base64.URL_SAFE | Base64.NO_WRAP);
        Uri uri = Uri.parse(encodeUri);
        LogUtil2.info("ForwardActivity", "startH5Activity uri = " + uri);

        Intent mIntent = new Intent(Intent.ACTION_VIEW, uri);
        mIntent.setData(uri);
        startActivity(mIntent);

        return true;
    }

    /**
     * Builds a Template from the intent and returns with no report if that yields null. Alive info
     * is stored first. The "click_position" extra then selects one of three routes: the single
     * notification button, one of two rich buttons, or a click on the notification body. The click
     * monitors are reported at the end of every route that does not throw.
     */
    private void dealPushIntent(Intent intent) {
        Template mTemplateMsg = Template.getTemplateFormIntent(this, intent, false);
        if (mTemplateMsg == null) {
            return;
        }
        try {
            // Has its own try so that a failure while storing alive info is only logged and does
            // not stop the navigation below.
            saveAliveInfo(mTemplateMsg.alive, mTemplateMsg.eventMonitor);
        }catch (Exception e){
            LogUtil2.warn("ForwardActivity","get alive info error, noting todo");
        }
        // Must be set before startWebViewActivity, which reads adId for the "openID" extra.
        adId = mTemplateMsg.adid;
        String pos = intent.getStringExtra("click_position");
        if ("button".equals(pos)) {
            // "notify_id" defaults to 0, and cancelNotification ignores any id that is not
            // positive.
            cancelNotification(intent.getIntExtra("notify_id", 0));
            boolean openPkg = intent.getBooleanExtra("is_open", false);
            // The web view is used only when "is_open" is false and the URL starts with "http",
            // which also matches "https". Otherwise is_open launches the app package, or the
            // button URL is viewed as a plain URI.
            if(!openPkg&&!TextUtils.isEmpty(mTemplateMsg.btnClickUrl)&&mTemplateMsg.btnClickUrl.startsWith("http")){
                startWebViewActivity(mTemplateMsg.btnClickUrl, mTemplateMsg.pushid,
                        mTemplateMsg.source, mTemplateMsg.globalId, mTemplateMsg.eventMonitor);
            }else {
                try {
                    if(openPkg) {
                        AppUtils.startApp(ForwardActivity.this, mTemplateMsg.appPkg);
                    }else {
                        Uri uri = Uri.parse(mTemplateMsg.btnClickUrl);
                        Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
                        startActivity(appIntent);
                    }
                } catch (ActivityNotFoundException e) {
                    LogUtil2.warn("ForwardActivity",
                            "activity not found, toUri:" + mTemplateMsg.btnClickUrl + " pkg:"
                                    + mTemplateMsg.appPkg);
                }

            }

        } else if("left_button".equals(pos) || "right_button".equals(pos)){
            cancelNotification(intent.getIntExtra("notify_id", 0));
            // The right button uses index 1 only when the list has at least two entries; otherwise
            // index 0 runs. With a one-entry list both positions therefore trigger the same
            // button. A null or empty list starts nothing, but the click is still reported below.
            if(mTemplateMsg.richBtnList!=null&&mTemplateMsg.richBtnList.size()>0){
                if("right_button".equals(pos)&&mTemplateMsg.richBtnList.size()>1){
                    RichButton btn = mTemplateMsg.richBtnList.get(1);
                    dispatchTemplateAction(btn.actionType, btn.btnClickUrl, mTemplateMsg);
                }else {
                    RichButton btn = mTemplateMsg.richBtnList.get(0);
                    dispatchTemplateAction(btn.actionType, btn.btnClickUrl, mTemplateMsg);
                }

            }
        } else {
            // enable_individual == 1 takes priority over actionType. The H5 target comes from the
            // "action" key of target_ad, and an empty value leaves startH5Activity with nothing to
            // start.
            if(mTemplateMsg.enable_individual==1){
                startH5Activity(mTemplateMsg.target_ad.get("action"));
            }else if ("BROWSER".equals(mTemplateMsg.actionType)) {
                startWebViewActivity(mTemplateMsg.browserUrl, mTemplateMsg.pushid,
                        mTemplateMsg.source, mTemplateMsg.globalId, mTemplateMsg.eventMonitor);
            } else if ("DEEPLINK".equals(mTemplateMsg.actionType)) {
                try {
                    // A DEEPLINK body click starts the template's prebuilt intent rather than
                    // parsing a URL.
                    startActivity(mTemplateMsg.actionIntent);
                } catch (ActivityNotFoundException e) {
                    LogUtil2.warn("ForwardActivity",
                            "activity not found, actionIntent:" + mTemplateMsg.actionIntent);
                }
            }
        }

        // Reported no matter whether a target activity was actually found, tagged with the
        // template's source.
        AdManager.getInstance().reportEvents(ForwardActivity.this,
                mTemplateMsg.clickMonitor, mTemplateMsg.source);

    }

    /**
     * Only "BROWSER" and "DEEPLINK" do anything; any other action type, including null, is
     * silently ignored.
     */
    private void dispatchTemplateAction(String actionType, String actionUrl, Template mTemplateMsg){
        if ("BROWSER".equals(actionType)) {
            startWebViewActivity(actionUrl, mTemplateMsg.pushid,
                    mTemplateMsg.source, mTemplateMsg.globalId, mTemplateMsg.eventMonitor);
        } else if ("DEEPLINK".equals(actionType)) {
            try {
                Uri uri = Uri.parse(actionUrl);
                Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(appIntent);
            } catch (ActivityNotFoundException e) {
                LogUtil2.warn("ForwardActivity",
                        "activity not found, actionIntent:" + actionUrl);
            }
        }
    }

    /**
     * Ids of zero or below are skipped, which covers intents that carry no "notify_id".
     */
    private void cancelNotification(int notifyID) {
        if (notifyID > 0) {
            NotificationManager mNM =
                    (NotificationManager) getApplicationContext().getSystemService(
                            Context.NOTIFICATION_SERVICE);
            mNM.cancel(notifyID);
        }
    }

    /**
     * Returns without starting anything when the URL is empty. The intent is always tagged "push"
     * and carries the current adId field. The clickUrls argument is sent as "eventUrls"; callers
     * pass the template's event monitors.
     */
    private void startWebViewActivity(String url, String pushId, String source, String globalId,
            ArrayList<String> clickUrls) {
        if (TextUtils.isEmpty(url)) {
            return;
        }
        Intent intent = new Intent(this, WebViewActivity.class);
        intent.putExtra("url", url);
        intent.putExtra("type", "push");
        intent.putExtra("openID", adId);
        intent.putExtra("pushid", pushId);
        intent.putExtra("source", source);
        intent.putExtra("globalId", globalId);
        intent.putStringArrayListExtra("eventUrls", clickUrls);
        startActivity(intent);
    }

    /**
     * Skips storage when there is no info or no package name, because the package name is the key
     * of the stored row.
     */
    private void saveAliveInfo(AliveInfo aliveInfo, List<String> eventMonitor) {
        if (aliveInfo == null || TextUtils.isEmpty(aliveInfo.package_name)) {
            LogUtil2.warn("ForwardActivity", "aliveInfo error do nothing");
            return;
        }
        // The cast succeeds only if the template's list really is an ArrayList. A
        // ClassCastException is caught by the try in dealPushIntent.
        aliveInfo.event_monitor = (ArrayList<String>) eventMonitor;
        String json = new GsonBuilder().disableHtmlEscaping().create().toJson(aliveInfo);
        AdClient.getInstance().dbUtils.insertAliveInfo(aliveInfo.package_name, json);
    }

    /**
     * The ad is JSON in the "data" query parameter of the intent's data URI. With no data URI the
     * call below throws, and handleIntent's catch logs it.
     */
    private void dealFeedsIntent(Intent intent) {
        Uri mUri = intent.getData();
        String adString = mUri.getQueryParameter("data");
        if (TextUtils.isEmpty(adString)) {
            LogUtil2.warn("ForwardActivity", "forward feeds no data in uri");
            return;
        }
        try{
            ForwardData data = new Gson().fromJson(adString,ForwardData.class);
            // Overwrites any package taken from getCallingActivity with the package named in the
            // feed data.
            callingPkg = data.pkg;
            adId = data.id;
            spotId = data.spot;
            // actionUrl travels as URL-safe Base64 of UTF-8 text and is decoded in place, so
            // "YWI=" becomes "ab". Bad Base64 throws and lands in the catch below, so nothing is
            // dispatched.
            data.actionUrl = new String(Base64.decode(data.actionUrl,Base64.URL_SAFE),"UTF-8");
            ArrayList<String> clickList = AppUtils.toStringList(data.clickMonitor);
            ArrayList<String> eventList = AppUtils.toStringList(data.eventMonitor);
            dispatchForward(
                data.actionType,
                data.actionUrl,
                "feeds", eventList);
            // Click monitors are preferred. The event monitors are reported under "ad_click" only
            // when there are no click monitors.
            if (clickList != null && clickList.size() > 0) {
                AdManager.getInstance().reportEvents(ForwardActivity.this, clickList);
            } else {
                AdManager.getInstance().reportEvents(ForwardActivity.this, eventList,
                    "ad_click");
            }
        }catch (Exception e){
            LogUtil2.warn("ForwardActivity", "getAppInfoFromJSData fail" + e.getMessage());
        }
    }

    @Override
    public void onBackPressed() {
        LogUtil2.info("ForwardActivity", "forward onback");
        closeActivity();
    }

    /**
     * An empty URI does nothing. "BROWSER" opens WebViewActivity with the caller's tag as "type",
     * plus the package, ad and spot fields. Any other action type, including null, views the URI
     * through the system.
     */
    private void dispatchForward(String actionType, String uriString, String from,
            ArrayList<String> eventUrls) {
        LogUtil2.info("ForwardActivity", "forward to :" + uriString);
        if (TextUtils.isEmpty(uriString)) {
            return;
        }
        if ("BROWSER".equals(actionType)) {
            Intent intent = new Intent(this, WebViewActivity.class);
            intent.putExtra("url", uriString);
            intent.putExtra("type", from);
            intent.putExtra("fromPkg", callingPkg);
            intent.putExtra("openID", adId);
            intent.putExtra("spotId", spotId);
            intent.putStringArrayListExtra("eventUrls", eventUrls);
            startActivity(intent);
        } else {
            try {
                Uri uri = Uri.parse(uriString);
                Intent appIntent = new Intent(Intent.ACTION_VIEW, uri);
                startActivity(appIntent);
            } catch (ActivityNotFoundException e) {
                LogUtil2.warn("ForwardActivity",
                        "activity not found, from:" + from + "  uri=" + uriString);
            } catch (Exception e) {
                LogUtil2.warn("ForwardActivity",
                        "dispatch exception from:" + from + "  uri=" + uriString);
            }
        }
    }

}
