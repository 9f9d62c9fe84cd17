/*
 * Registers the device with a push login endpoint and, when the reply parses, stores the returned
 * uid, IP and port and starts the push service with a startPush extra. init does nothing when the
 * uid, the context or the app's JALTALOR_PUSH_KEY metadata is missing. Request errors are ignored.
 */
package com.jaltalor.sdk.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.jaltalor.sdk.model.PushParamResult;
import com.jaltalor.sdk.net.base.HttpClientUtils;
import com.jaltalor.sdk.util.Utils;

import java.util.HashMap;
import java.util.Map;

public class PushManager {

    public static void init(String pushUrl, final String uid, final Context context) {

        final String appKey = Utils.getApplicationMetaData(context, "JALTALOR_PUSH_KEY");

        if (TextUtils.isEmpty(uid) || context == null || TextUtils.isEmpty(appKey)) {
            return;
        }

        // An empty pushUrl falls back to a default host; the login path is appended in both cases,
        // so callers pass only the base address without that path.
        if (TextUtils.isEmpty(pushUrl)) {
            pushUrl = com.obdevex.kids.network.Host.of("http://203.0.113.13:8092");
        }
        pushUrl = pushUrl + "/mpa/app_login";
        Map<String, String> params = new HashMap<>();
        params.put("Key", appKey);
        params.put("SUid", uid);
        params.put("OS", "android");
        // The uid doubles as the device token, and its length is sent as a decimal string, e.g. a
        // 16-character uid sends "16".
        params.put("DeviceTokenLength", uid.length() + "");
        params.put("DeviceToken", uid);

        HttpClientUtils.getInstance().post(pushUrl, params, false, new HttpClientUtils.RequestListener() {
            @Override
            public void onSuccess(String data, String requestUrl) {
                // Empty responses, and ones that parse returns null for, end here without saving
                // anything or starting the service.
                if (!TextUtils.isEmpty(data)) {
                    final PushParamResult pushParamResult = PushParamResult.parse(data);
                    if (pushParamResult != null && context != null) {
                        Utils.savePushInfo(context, pushParamResult.getUid(), pushParamResult.getIP(), pushParamResult.getPort());
                        Intent intent = new Intent();
                        intent.setClass(context, TianjiPushService.class);
                        intent.putExtra("startPush", true);
                        context.startService(intent);
                    }
                }
            }

            @Override
            public void onError(String errorMsg, String requestUrl) {
            }
        });

    }
}
