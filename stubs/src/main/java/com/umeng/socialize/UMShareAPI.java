// Stand-in for the Umeng share SDK's UMShareAPI: sign-in answers with this device's id and model name; sharing goes through the system chooser.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class UMShareAPI {
    private static final int ACTION_INFO = 2;
    private static UMShareAPI instance;
    private final Context context;

    private UMShareAPI(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) instance = new UMShareAPI(context);
        return instance;
    }

    /** The system share chooser stands in for every platform's app, so each one is there. */
    public boolean isInstall(Activity activity, SHARE_MEDIA platform) {
        return true;
    }

    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        listener.onStart(platform);
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        if (TextUtils.isEmpty(id)) id = UUID.nameUUIDFromBytes(Build.FINGERPRINT.getBytes()).toString();
        Map<String, String> data = new HashMap<>();
        data.put("uid", id);
        data.put("name", Build.MODEL);
        listener.onComplete(platform, ACTION_INFO, data);
    }
}
