// Stand-in for the ad SDK's ad screen base: extras placement/openID/bgcolor, event reports, countdown on the skip view, finish on the end events.
package com.aliyun.da.render.activity;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.widget.TextView;

import com.aliyun.da.render.AdData;
import com.aliyun.da.render.report.AdManager;

/**
 * Base ad screen. onCreate reads the extras, a subclass sets the ad with setAdData before it calls
 * startCountdown, and reportEvent or finishAd closes the screen once.
 */
public class AdActivity extends Activity {
    protected String openId;
    private String placement, adType;
    private int bgColor;
    private AdData adData;
    private boolean finished;
    private final Handler countdown = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        placement = getIntent().getStringExtra("placement");
        // A missing or empty placement extra falls back to the app's package name.
        if (TextUtils.isEmpty(placement)) placement = getPackageName();
        openId = getIntent().getStringExtra("openID");
        // bgcolor defaults to white when the extra is absent.
        bgColor = getIntent().getIntExtra("bgcolor", Color.WHITE);
    }

    protected void setAdType(String type) { adType = type; }
    protected int getBgColor() { return bgColor; }
    protected String getPlacement() { return placement; }
    protected AdData getAdData() { return adData; }
    protected void setAdData(AdData data) { adData = data; }
    protected boolean isAdLoaded() { return adData != null; }

    /** Reports the event to the ad's event monitors; every event but a click ends the ad. */
    public void reportEvent(String evt) {
        // Monitors are reported only once an ad is set; the reporter appends evt to each monitor
        // URL.
        if (adData != null) AdManager.getInstance().reportEvents(this, adData.getEventMonitor(), evt);
        // Every event except ad_click finishes the screen, so a click reports but stays open.
        if (!"ad_click".equals(evt)) finishAd(false);
    }

    /**
     * The finished flag makes repeated calls no-ops, so finish runs at most once.
     */
    protected void finishAd(boolean clicked) {
        if (finished) return;
        finished = true;
        // Drops pending countdown ticks so that none runs after the screen closes.
        countdown.removeCallbacksAndMessages(null);
        finish();
    }

    protected void startCountdown() {
        // The layout must hold a TextView with id name "skip", looked up by name in the app's
        // package.
        final TextView skip = (TextView) findViewById(getResources().getIdentifier("skip", "id", getPackageName()));
        // Requires adData to be set; getDisplayTime is taken as milliseconds added to the current
        // time.
        final long end = System.currentTimeMillis() + adData.getDisplayTime();
        countdown.post(new Runnable() {
            @Override public void run() {
                // Rounds up to whole seconds: 2500 ms left gives (2500+999)/1000 = 3, and 1 ms
                // left gives 1.
                long left = (end - System.currentTimeMillis() + 999) / 1000;
                // Stops ticking once time runs out or the ad has finished; it does not close the
                // screen itself.
                if (left <= 0 || finished) return;
                skip.setText("跳过 " + left);
                countdown.postDelayed(this, 1000);
            }
        });
    }
}
