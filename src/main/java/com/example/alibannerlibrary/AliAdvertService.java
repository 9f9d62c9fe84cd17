/*
 * Fetches a batch of feed ads once on a background pool and keeps them in a static list for later
 * reads. startLoadData refuses to start while ads are already held or a request is pending. The
 * callback replaces the list and clears the loading flag on both success and error, so a call
 * after an error or an empty result can try again. getList returns whatever the last successful
 * callback stored, which is an empty list before any result arrives.
 */
package com.example.alibannerlibrary;

import android.util.Log;

import com.aliyun.da.render.AdClient;
import com.aliyun.da.render.IFeedsCallback;
import com.aliyun.da.render.rest.FeedsAd;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class AliAdvertService {


    private static final String TAG = "AliAdvertService";
    private static volatile List<FeedsAd> list = new ArrayList<>();
    private static final AtomicBoolean loading = new AtomicBoolean(false);

    static ExecutorService executorService = Executors.newFixedThreadPool(5);


    public static void startLoadData() {
        // The size check runs first, so once ads are held the flag is not touched; compareAndSet
        // then lets only one caller through while a request is pending.
        if (list.size() != 0 || !loading.compareAndSet(false, true)) {
            return;
        }

        list.clear();
        final Runnable syncRunnable = new Runnable() {
            @Override
            public void run() {

                // Asks the client for up to 5 ads under a fixed string identifier; the callback
                // may run on another thread, which is why list is volatile.
                AdClient.getInstance().queryFeedsAd("WATCH_SDK_904", 5, new IFeedsCallback() {
                    @Override
                    public void onProcess(List<FeedsAd> feedsAds) {
                        // Replaces the reference, so getList hands out this same object from the
                        // callback.
                        list = feedsAds;

                        Log.i(TAG, "onProcess: ");
                        for (int i = 0; i < list.size(); i++) {
                            Log.i(TAG, list.get(i).toString());
                            for (int j = 0; j < list.get(i).image.size(); j++) {
                                Log.i(TAG, list.get(i).image.get(j));
                            }
                            for (int j = 0; j < list.get(i).text.size(); j++) {
                                Log.i(TAG, list.get(i).text.get(j));
                            }
                        }
                        Log.i(TAG, "list.size() = " + list.size());
                        // Cleared only after the list is stored, so a caller that gets past the
                        // flag sees the new size.
                        loading.set(false);
                    }

                    @Override
                    public void onError(String s) {
                        Log.i(TAG, "queryFeedsAd erro:" + s);
                        loading.set(false);
                    }
                });
            }
        };


        executorService.execute(syncRunnable);


    }

    public static List<FeedsAd> getList() {
        return list;
    }
}
