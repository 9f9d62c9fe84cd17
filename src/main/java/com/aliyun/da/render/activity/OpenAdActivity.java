/*
 * Shows a full-screen opening ad. onCreate inflates the layout, queues a 3-second timeout and asks
 * AdLoader to post the ad data to the same handler under LOAD_AD_MSG_WHAT. When valid data
 * arrives, the handler stores it and calls bindViews, which wires the views and calls showAd. A
 * successful main-image load starts the countdown, schedules FINISH_AD_MSG_WHAT after the display
 * time and reports the display monitors. Each reportEvent call first cancels pending messages and
 * nulls timeoutHandler, so the first reported outcome wins: a late load result is dropped and no
 * second timeout event fires.
 */
package com.aliyun.da.render.activity;

import android.annotation.TargetApi;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.aliyun.da.render.AdData;
import com.aliyun.da.render.AdLoader;
import com.aliyun.da.render.FadeInDisplayer;
import com.aliyun.da.render.report.AdManager;
import com.aliyun.da.render.util.LogUtil2;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

public class OpenAdActivity extends AdActivity {

    /**
     * Message codes shared by the timeout messages and the loader callback. They must stay
     * distinct because one handler switches on all three.
     */
    private static final int LOAD_AD_MSG_WHAT = 212;
    private static final int START_AD_MSG_WHAT = 210;
    private static final int FINISH_AD_MSG_WHAT = 211;

    private RelativeLayout rootLayout = null;
    private ImageView adImage;
    private ImageView logoImage;
    private TextView skipButton = null;
    private AlphaAnimation fadeAnimation = null;
    /**
     * Created in onCreate, so its messages run on the main thread. It is set to null once any
     * event is reported or the activity is destroyed, and that null is the signal that the ad flow
     * is over.
     */
    private Handler timeoutHandler = null;

    @Override protected void onCreate(Bundle savedInstanceState) {
        try {
            LogUtil2.info("OpenAdActivity", "OpenAdActivity onCreate");
            super.onCreate(savedInstanceState);
            setAdType("open");
            // The layout and view ids are looked up by name at run time. A missing name gives 0,
            // and the exception that follows is caught below and reported as other_error.
            setContentView(
                getResources().getIdentifier("activity_open_ad", "layout", getPackageName()));
            rootLayout = (RelativeLayout) findViewById(
                getResources().getIdentifier("openad", "id", getPackageName()));
            rootLayout.setBackgroundColor(getBgColor());
            timeoutHandler = new AdMessageHandler();
            // The timeout is queued before loading starts, so a loader that never answers still
            // causes a check after 3000 ms.
            timeoutHandler.sendEmptyMessageDelayed(START_AD_MSG_WHAT, 3000L);
            AdLoader adLoader = new AdLoader(timeoutHandler, LOAD_AD_MSG_WHAT);
            adLoader.load(getPlacement(), openId);
        } catch (Exception e) {
            reportEvent("ad_display_error&evt_p=other_error");
            LogUtil2.info("OpenAdActivity", e.getMessage() + e);
        }
    }

    /**
     * Both images share one start timestamp for their FadeInDisplayer. The logo's callbacks are
     * all empty, so a failed logo does not affect the flow.
     */
    public void showAd(AdData adData) {
        long start = System.currentTimeMillis();
        ImageLoader.getInstance().displayImage(adData.getLogoUrl(), logoImage, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String s, View view) {

            }

            @Override
            public void onLoadingFailed(String s, View view, FailReason failReason) {

            }

            @Override
            public void onLoadingComplete(String s, View view, Bitmap bitmap) {

            }

            @Override
            public void onLoadingCancelled(String s, View view) {

            }
        }, new FadeInDisplayer(start, adData.getFadeInDuration()));
        ImageLoader.getInstance().displayImage(adData.getImageUrl(), adImage, null, new ImageLoadingListener() {
            @Override
            public void onLoadingStarted(String imageUri, View view) {

            }

            @Override
            public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
                LogUtil2.info("OpenAdActivity","openad load failed");
                // Goes through reportEvent, which also cancels the pending timeout.
                reportEvent("ad_display_error&evt_p=load_image_error");
            }

            @Override
            public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                // This is the only place the countdown starts. The finish message is scheduled
                // only if no event has been reported yet, that is, while timeoutHandler still
                // exists.
                startCountdown();
                if (timeoutHandler != null) {
                    timeoutHandler.sendEmptyMessageDelayed(FINISH_AD_MSG_WHAT, adData.getDisplayTime());
                }
                // fadeAnimation is created in bindViews before showAd runs, so it is ready when
                // this callback fires.
                adImage.startAnimation(fadeAnimation);
                skipButton.setVisibility(View.VISIBLE);
                // Display monitors are reported directly rather than through reportEvent, so the
                // scheduled finish message stays queued and later reports "ad_display".
                AdManager.getInstance().reportEvents(OpenAdActivity.this,
                    adData.getDisplayMonitors(), "ad_display");
            }

            @Override
            public void onLoadingCancelled(String imageUri, View view) {

            }
        }, new FadeInDisplayer(start, adData.getFadeInDuration()));
    }

    @Override protected void onDestroy() {
        LogUtil2.info("OpenAdActivity", "OpenAdActivity onDestroy");
        super.onDestroy();
        // Removes the queued timeout and finish messages so they cannot run after the activity is
        // gone.
        if (timeoutHandler != null) {
            timeoutHandler.removeMessages(START_AD_MSG_WHAT);
            timeoutHandler.removeMessages(FINISH_AD_MSG_WHAT);
            timeoutHandler = null;
        }
    }

    @Override public void onBackPressed() {
        // do nothing, 在广告位展示期间不让back键生效
        return;
    }

    /**
     * Called only from the handler after valid data has been stored. It builds a 300 ms fade from
     * alpha 0.1 to 1.0, binds the ad, logo and skip views, and then calls showAd, whose listeners
     * need all of these already set.
     */
    @SuppressWarnings("deprecation")
    public void bindViews() {
        fadeAnimation = new AlphaAnimation(0.1f, 1.0f);
        fadeAnimation.setDuration(300);
        adImage = (ImageView) findViewById(
            getResources().getIdentifier("ad", "id", getPackageName()));
        adImage.setOnClickListener(new View.OnClickListener() {
            @Override public void onClick(View v) {
                AdData adData = getAdData();
                // A click with no data or an empty click URL does nothing and reports nothing.
                // Data that is neither web view, external nor deep link also does nothing.
                if (adData != null && !TextUtils.isEmpty(adData.getClickUrl())) {
                    if (adData.isWebView()) {
                        // The web view path sends the background colour, openId, the placement as
                        // "fromPkg" and type "open".
                        finishAd(true);
                        Intent intent = new Intent(OpenAdActivity.this, WebViewActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putString("url", adData.getClickUrl());
                        bundle.putInt("bgcolor", getBgColor());
                        bundle.putString("openID", openId);
                        bundle.putString("fromPkg", getPlacement());
                        bundle.putString("type", "open");
                        intent.putExtras(bundle);
                        startActivity(intent);
                        reportEvent("ad_click");
                    } else if (adData.isExternal() || adData.isDeepLink()) {
                        try {
                            finishAd(true);
                            Uri uri = Uri.parse(adData.getClickUrl());
                            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                            startActivity(intent);
                        } catch (ActivityNotFoundException e) {
                            LogUtil2.warn("OpenAdActivity",
                                "activity not found,open ad data:" + adData.getClickUrl());
                        } finally {
                            // Runs in finally, so the click is reported even when no activity can
                            // handle the URI.
                            reportEvent("ad_click");
                        }
                    }
                }
            }
        });
        logoImage = (ImageView) findViewById(
            getResources().getIdentifier("logo", "id", getPackageName()));
        logoImage.setClickable(false);
        skipButton = (TextView) findViewById(
            getResources().getIdentifier("skip", "id", getPackageName()));
        // Skip only reports "ad_skip". Going through reportEvent cancels the timeout and finish
        // messages.
        skipButton.setOnClickListener(new View.OnClickListener() {
            @TargetApi(16) @Override public void onClick(View v) {
                try {
                    LogUtil2.info("OpenAdActivity", "skip click");
                    reportEvent("ad_skip");
                } catch (Exception e) {
                    LogUtil2.info("OpenAdActivity", e.getMessage(), e);
                }
            }
        });
        showAd(getAdData());
    }

    /**
     * Clearing the messages first stops a queued timeout or finish message from reporting a second
     * event after this one. Any exception while clearing is ignored so the report still happens.
     */
    @Override public void reportEvent(String evt) {
        try {
            if (timeoutHandler != null) {
                timeoutHandler.removeMessages(START_AD_MSG_WHAT);
                timeoutHandler.removeMessages(FINISH_AD_MSG_WHAT);
                timeoutHandler = null;
            }
        } catch (Exception e) {
        }
        super.reportEvent(evt);
    }

    private class AdMessageHandler extends Handler {

        /**
         * START only reports a timeout if no ad has loaded by then; a loaded ad simply continues.
         * LOAD is dropped once timeoutHandler is null. A null payload reports no_ad_data, invalid
         * data reports ad_data_error, and a payload that is not AdData is ignored.
         */
        @Override public void handleMessage(Message msg) {
            try {
                super.handleMessage(msg);
                if (msg == null) {
                    return;
                }
                switch (msg.what) {
                    case START_AD_MSG_WHAT:
                        if (!isAdLoaded()) {
                            reportEvent("ad_display_error&evt_p=load_data_timeout");
                            LogUtil2.info("OpenAdActivity", "ad load error, finish activity");
                        }
                        break;
                    case FINISH_AD_MSG_WHAT:
                        reportEvent("ad_display");
                        break;
                    case LOAD_AD_MSG_WHAT:
                        if (timeoutHandler == null) {
                            break;
                        }
                        if(msg.obj == null){
                            reportEvent("ad_display_error&evt_p=no_ad_data");
                            break;
                        }
                        if (msg.obj instanceof AdData) {
                            AdData adData = (AdData)msg.obj;
                            if(adData.isValid()){
                                setAdData(adData);
                                bindViews();
                            }else {
                                reportEvent("ad_display_error&evt_p=ad_data_error");
                            }
                        }
                        break;
                    default:
                        break;
                }
            } catch (Exception e) {
                LogUtil2.info("OpenAdActivity", e.getMessage() + e);
            }
        }
    }

}
