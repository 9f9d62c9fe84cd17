// Stand-in for the ad SDK's client, serving the ads the vendor server replacement lists (host setting kids.host); in src/main since DBUtils and it name each other.
package com.aliyun.da.render;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;

import com.aliyun.da.render.activity.ForwardActivity;
import com.aliyun.da.render.rest.BaseRequest;
import com.aliyun.da.render.rest.FeedsAd;
import com.aliyun.da.render.util.DBUtils;
import com.aliyun.da.render.util.HttpResponse;
import com.aliyun.da.render.util.HttpUtil;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Process-wide ad client. init must run first, because queryFeedsAd, doAction and AdLoader use the
 * context and DBUtils that it sets. Each query runs in turn on one worker thread, and its result
 * comes back on the main thread.
 */
public class AdClient {
    private static final AdClient INSTANCE = new AdClient();
    public DBUtils dbUtils;
    private Context context;
    private final Handler main = new Handler(Looper.getMainLooper());
    /**
     * Single-thread executor, package-visible so that AdLoader's open-ad loads queue in the same
     * FIFO line as the feeds queries and the expiry cleanup.
     */
    final ExecutorService executor = Executors.newSingleThreadExecutor();

    public static AdClient getInstance() { return INSTANCE; }

    public synchronized void init(Context ctx) {
        // A second init with the same application context does nothing; a different context
        // replaces both the context and dbUtils.
        if (context == ctx.getApplicationContext()) return;
        context = ctx.getApplicationContext();
        dbUtils = new DBUtils(context);
        if (!ImageLoader.getInstance().isInited()) ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(context));
        // The cleanup goes onto the executor, so it finishes before any query queued after init
        // starts.
        executor.execute(new Runnable() {
            @Override public void run() { DBUtils.clearExpiredData(); }
        });
    }

    public Context getContext() { return context; }

    static String url(String path) {
        return "http://" + System.getProperty("kids.host", "127.0.0.1") + ":8081/ad/" + path;
    }

    public void queryFeedsAd(final String slot, final int count, final IFeedsCallback callback) {
        executor.execute(new Runnable() {
            @Override public void run() {
                BaseRequest request = new BaseRequest();
                request.pkg = context.getPackageName();
                request.spot = slot;
                request.count = count;
                HttpResponse response = HttpUtil.postRequest(url("feeds"), request);
                List<FeedsAd> ads = null;
                // The message stays "no ad response" when the POST returns null; only a Gson parse
                // exception replaces it.
                String error = "no ad response";
                if (response != null) {
                    try {
                        ads = new Gson().fromJson(response.getBody(), new TypeToken<List<FeedsAd>>() {}.getType());
                    } catch (RuntimeException e) {
                        error = "bad ad data: " + e.getMessage();
                    }
                }
                // Copies into final locals so the main-thread Runnable can capture them.
                final List<FeedsAd> result = ads;
                final String msg = error;
                main.post(new Runnable() {
                    @Override public void run() {
                        // onProcess gets the list whenever parsing produced one. Otherwise onError
                        // gets msg, so a body that Gson reads as null, such as an empty one, also
                        // ends in onError with "no ad response".
                        if (result != null) callback.onProcess(result); else callback.onError(msg);
                    }
                });
            }
        });
    }

    /** A feeds ad's click: ForwardActivity reads its data from the query parameter "data". */
    public void doAction(String forwardData) {
        Uri uri = new Uri.Builder().scheme("adforward").authority("feeds").appendQueryParameter("data", forwardData).build();
        // NEW_TASK is needed because context is the application context, not an activity.
        context.startActivity(new Intent(context, ForwardActivity.class).setData(uri).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
    }
}
