// Stand-in for the ad SDK's monitor reporter: GETs each monitor URL (with evt), keeps failures in retry_monitor and resends them later.
package com.aliyun.da.render.report;

import android.content.Context;

import com.aliyun.da.render.AdClient;
import com.aliyun.da.render.util.DBUtils;
import com.aliyun.da.render.util.LogUtil2;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Event reporter. Monitor URLs are built on the caller's thread, then requested on one worker
 * thread. Failures are stored in retry_monitor and retried on the next report.
 */
public class AdManager {
    private static final AdManager INSTANCE = new AdManager();
    private final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static AdManager getInstance() { return INSTANCE; }

    public void reportEvents(Context context, List<String> urls) {
        reportEvents(context, urls, null);
    }

    /**
     * A null or empty list does nothing; a null evt sends the URLs unchanged.
     */
    public void reportEvents(Context context, List<String> urls, String evt) {
        if (urls == null || urls.isEmpty()) return;
        final List<String> list = new ArrayList<>();
        // A URL ending in ?a=1 gets &evt=ad_click appended, and one without ? gets ?evt=ad_click.
        for (String u : urls) list.add(evt == null ? u : u + (u.contains("?") ? "&" : "?") + "evt=" + evt);
        executor.execute(new Runnable() {
            @Override public void run() {
                DBUtils db = AdClient.getInstance().dbUtils;
                // Each URL of this batch whose GET fails is saved for retry.
                for (String u : list) if (!get(u)) db.insertRetryMonitor(u);
                // Then retries the stored URLs, skipping those in this batch since they were just
                // tried. A success deletes the row, and a failure leaves it for a later report.
                for (String u : db.getRetryMonitorUrls()) if (!list.contains(u) && get(u)) db.deleteRetryMonitor(u);
            }
        });
    }

    /**
     * Any status below 400 counts as success. A 4xx or 5xx reply, or any exception including a
     * 5-second connect or read timeout, returns false.
     */
    private static boolean get(String url) {
        try {
            HttpURLConnection con = (HttpURLConnection) new URL(url).openConnection();
            con.setConnectTimeout(5000);
            con.setReadTimeout(5000);
            int code = con.getResponseCode();
            con.disconnect();
            return code < 400;
        } catch (Exception e) {
            LogUtil2.warn("AdManager", "report failed " + url + ": " + e);
            return false;
        }
    }
}
