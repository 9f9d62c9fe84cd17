// Stand-in for the call SDK's call screen: a call to a logged-in peer is talking at once (local broadcast); hangUp ends it.
package com.cyvabex.cloud.juscall;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.cyvabex.cloud.lemon.MtcCli;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class MtcCallDelegate {
    private static Context context;
    private static int lastId, activeId;
    private static final Handler main = new Handler(Looper.getMainLooper());

    public static void init(Context ctx) { context = ctx.getApplicationContext(); }

    public static boolean call(String number, String displayName, String peerDisplayName, boolean isVideo, Map<String, String> userData) {
        if (context == null || MtcCli.Mtc_CliGetState() != 2 || number == null || activeId != 0) return false;
        activeId = ++lastId;
        send("MtcCallTalkingNotification", activeId, 200, "talking");
        return true;
    }

    /** The call screen's hang-up button. */
    public static void hangUp() {
        if (activeId == 0) return;
        send("MtcCallDidTermNotification", activeId, 200, "hang up");
        activeId = 0;
    }

    private static void send(String action, int callId, int code, String desc) {
        final Intent intent = new Intent(action);
        try {
            intent.putExtra("extra_info", new JSONObject().put("MtcCallIdKey", callId)
                    .put("MtcCallStatusCodeKey", code).put("MtcCallDescriptionKey", desc).toString());
        } catch (JSONException e) {
            throw new IllegalStateException(e);
        }
        main.post(new Runnable() {
            @Override public void run() { LocalBroadcastManager.getInstance(context).sendBroadcast(intent); }
        });
    }
}
