// Stand-in for the ad SDK's open-ad loader: asks the vendor server replacement, keeps the ad in t_ad, falls back to it when offline.
package com.aliyun.da.render;

import android.database.SQLException;
import android.os.Handler;

import com.aliyun.da.render.rest.BaseRequest;
import com.aliyun.da.render.util.DBUtils;
import com.aliyun.da.render.util.HttpResponse;
import com.aliyun.da.render.util.HttpUtil;
import com.aliyun.da.render.util.LogUtil2;
import com.google.gson.Gson;

/**
 * Loads the open ad for a placement on AdClient's executor and hands the ad, or null, to the given
 * Handler as a message with code what.
 */
public class AdLoader {
    private final Handler handler;
    private final int what;

    public AdLoader(Handler handler, int what) {
        this.handler = handler;
        this.what = what;
    }

    /**
     * Needs AdClient.init to have run, since the task reads dbUtils on the worker thread.
     */
    public void load(final String placement, final String openId) {
        AdClient.getInstance().executor.execute(new Runnable() {
            @Override public void run() {
                DBUtils db = AdClient.getInstance().dbUtils;
                BaseRequest request = new BaseRequest();
                // The placement goes in the pkg field and is also the key the ad is cached under.
                request.pkg = placement;
                request.spot = "open";
                request.openId = openId;
                HttpResponse response = HttpUtil.postRequest(AdClient.url("open"), request);
                AdData ad = null;
                if (response != null) {
                    try {
                        ad = new Gson().fromJson(response.getBody(), AdData.class);
                    } catch (RuntimeException e) {
                        LogUtil2.warn("AdLoader", "bad open ad: " + e.getMessage());
                    }
                }
                if (ad != null) {
                    ad.setPkg(placement);
                    // A fresh ad first deletes the placement's cached open ad, so this path keeps
                    // one row per placement.
                    db.deleteOpenAdByPkg(placement);
                    db.insertAd(ad);
                } else if (openId != null) {
                    try {
                        ad = db.getAd(placement, openId);
                        if (ad.getId() == null) ad = null;
                    } catch (SQLException e) {
                        LogUtil2.warn("AdLoader", "no cached open ad: " + e.getMessage());
                    }
                }
                // obj is the ad or null; handleMessage runs on the handler's own thread.
                handler.obtainMessage(what, ad).sendToTarget();
            }
        });
    }
}
