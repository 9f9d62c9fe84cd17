// Stand-in for the ad SDK's app helper: launch a package, read a monitor list.
package com.aliyun.da.render.util;

import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class AppUtils {
    public static boolean startApp(Context context, String pkg) {
        Intent intent = pkg == null ? null : context.getPackageManager().getLaunchIntentForPackage(pkg);
        if (intent == null) {
            LogUtil.w("AppUtils", "no launcher for " + pkg);
            return false;
        }
        context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        return true;
    }

    /** A list of URLs, or a JSON array text of them; anything else gives null. */
    public static ArrayList<String> toStringList(Object value) {
        ArrayList<String> list = new ArrayList<>();
        if (value instanceof List) {
            for (Object o : (List<?>) value) list.add(String.valueOf(o));
            return list;
        }
        if (!(value instanceof String)) return null;
        try {
            JSONArray array = new JSONArray((String) value);
            for (int i = 0; i < array.length(); i++) list.add(array.getString(i));
            return list;
        } catch (JSONException e) {
            return null;
        }
    }
}
