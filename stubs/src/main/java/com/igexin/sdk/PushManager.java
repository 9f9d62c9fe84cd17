// Stand-in for the push SDK: a client id per install, payloads polled from the vendor server replacement (host setting kids.host).
package com.igexin.sdk;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Process;

import com.igexin.sdk.message.GTTransmitMessage;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONObject;

public class PushManager {
    private static final PushManager INSTANCE = new PushManager();
    private Context context;
    private Class<?> serviceClass;
    private volatile Class<? extends GTIntentService> receiverClass;
    private volatile Thread poller;

    public static PushManager getInstance() { return INSTANCE; }

    static String base() {
        return "http://" + System.getProperty("kids.host", "127.0.0.1") + ":8081/igexin/";
    }

    public synchronized void initialize(Context ctx, Class<?> service) {
        context = ctx.getApplicationContext();
        serviceClass = service;
        try {
            context.startService(new Intent(context, service));
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (poller != null) poller.interrupt();
        final Thread t = new Thread("igexin-push") {
            @Override public void run() { loop(this); }
        };
        poller = t;
        t.setDaemon(true);
        t.start();
    }

    public void registerPushIntentService(Context ctx, Class<? extends GTIntentService> receiver) {
        receiverClass = receiver;
    }

    public synchronized void stopService(Context ctx) {
        Thread t = poller;
        poller = null;
        if (t != null) t.interrupt();
        if (serviceClass != null) ctx.stopService(new Intent(ctx, serviceClass));
    }

    /**
     * This always returns true and sends nothing, unlike the push SDK, which reports the action
     * taken on the message to its servers.
     */
    public boolean sendFeedbackMessage(Context ctx, String taskId, String messageId, int actionId) {
        return true;
    }

    private String clientId() {
        SharedPreferences sp = context.getSharedPreferences("igexin_sdk", Context.MODE_PRIVATE);
        String cid = sp.getString("cid", null);
        if (cid == null) {
            cid = UUID.randomUUID().toString().replace("-", "");
            sp.edit().putString("cid", cid).apply();
        }
        return cid;
    }

    private GTIntentService receiver() throws Exception {
        while (receiverClass == null) Thread.sleep(100);
        return receiverClass.newInstance();
    }

    /**
     * Unlike the push SDK, which keeps its own connection to the vendor's servers, this stub asks
     * base() each second for a JSON array of messages; an IOException marks it offline, and the
     * loop ends once poller names another thread.
     */
    private void loop(Thread self) {
        boolean online = false;
        try {
            String cid = clientId();
            GTIntentService r = receiver();
            r.onReceiveServicePid(context, Process.myPid());
            r.onReceiveClientId(context, cid);
            while (poller == self) {
                try {
                    JSONArray list = new JSONArray(get("poll?cid=" + enc(cid)));
                    if (!online) r.onReceiveOnlineState(context, online = true);
                    for (int i = 0; i < list.length(); i++) {
                        JSONObject m = list.getJSONObject(i);
                        r.onReceiveMessageData(context, new GTTransmitMessage(m.getString("payload").getBytes("UTF-8"),
                                m.optString("taskid"), m.optString("messageid")));
                    }
                } catch (java.io.IOException e) {
                    if (online) r.onReceiveOnlineState(context, online = false);
                } catch (org.json.JSONException | RuntimeException e) {
                    e.printStackTrace();
                }
                Thread.sleep(1000);
            }
        } catch (InterruptedException e) {
            // stopped
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private static String enc(String s) throws Exception {
        return URLEncoder.encode(s == null ? "" : s, "UTF-8");
    }

    private static String get(String path) throws java.io.IOException {
        HttpURLConnection con = (HttpURLConnection) new URL(base() + path).openConnection();
        con.setConnectTimeout(5000);
        con.setReadTimeout(5000);
        try (InputStream in = con.getInputStream()) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
            return out.toString("UTF-8");
        } finally {
            con.disconnect();
        }
    }
}
