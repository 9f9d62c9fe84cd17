/*
 * Sends form-encoded POSTs through one shared OkHttp client with 10-second connect and read
 * timeouts. Each call is enqueued, and its outcome reaches the RequestListener as onSuccess with
 * the body or onError with a message, both with the URL.
 */
package com.jaltalor.sdk.net.base;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/** Asynchronous form POSTs; the listener runs on the HTTP thread, or on the main thread when asked. */
public class HttpClientUtils {
    private static final HttpClientUtils INSTANCE = new HttpClientUtils();
    /**
     * One client for all requests, so connections and threads are shared.
     */
    private final OkHttpClient client = new OkHttpClient.Builder().connectTimeout(10, TimeUnit.SECONDS).readTimeout(10, TimeUnit.SECONDS).build();

    public interface RequestListener {
        void onSuccess(String data, String url);
        void onError(String msg, String url);
    }

    public static HttpClientUtils getInstance() {
        return INSTANCE;
    }

    public void post(final String url, Map<String, String> params, final boolean onMainThread, final RequestListener listener) {
        FormBody.Builder form = new FormBody.Builder();
        // params must be non-null; each entry becomes one form field.
        for (Map.Entry<String, String> e : params.entrySet()) form.add(e.getKey(), e.getValue());
        client.newCall(new Request.Builder().url(url).post(form.build()).build()).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                // Network failures and timeouts report the exception message, which may be null.
                deliver(false, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                String body;
                try {
                    // The body can be read only once, so it is read here before the status decides
                    // which text to deliver.
                    body = response.body().string();
                } catch (IOException e) {
                    deliver(false, e.getMessage());
                    return;
                }
                // A non-2xx reply drops the body and reports the status, so 404 becomes "HTTP
                // 404".
                deliver(response.isSuccessful(), response.isSuccessful() ? body : "HTTP " + response.code());
            }

            private void deliver(final boolean ok, final String text) {
                Runnable r = new Runnable() {
                    @Override
                    public void run() {
                        if (ok) listener.onSuccess(text, url); else listener.onError(text, url);
                    }
                };
                // With onMainThread false, the listener runs on OkHttp's callback thread and must
                // not touch views.
                if (onMainThread) new Handler(Looper.getMainLooper()).post(r); else r.run();
            }
        });
    }
}
