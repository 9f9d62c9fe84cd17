/*
 * Push SDK helpers. They read manifest meta-data, and keep the push login info and the set of
 * delivered push session ids in one SharedPreferences file.
 */
package com.jaltalor.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.HashSet;
import java.util.Set;

public class Utils {
    private static final String PUSH_INFO = "com.jaltalor.sdk.pushinfo";

    /** A manifest meta-data value as text (a numeric value is kept by Android as a number); null when absent. */
    public static String getApplicationMetaData(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            Object value = info.metaData == null ? null : info.metaData.get(key);
            return value == null ? null : value.toString();
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static SharedPreferences prefs(Context context) {
        // MODE_MULTI_PROCESS lets a push service in another process see these values.
        return context.getSharedPreferences(PUSH_INFO, Context.MODE_MULTI_PROCESS);
    }

    public static void savePushInfo(Context context, String uid, String ip, String port) {
        // commit writes synchronously, so the values are stored before this returns.
        prefs(context).edit().putString("uid", uid).putString("ip", ip).putString("port", port).commit();
    }

    /** True when a push with this session was already delivered. */
    public static boolean getSessionId(Context context, int session) {
        // Sessions are stored as decimal strings, so session 42 is looked up as "42".
        return prefs(context).getStringSet("sessions", new HashSet<String>()).contains(String.valueOf(session));
    }

    public static void writeSessionId(Context context, int session) {
        // Copies the stored set before adding, because the set returned by getStringSet must not
        // be modified in place.
        Set<String> seen = new HashSet<>(prefs(context).getStringSet("sessions", new HashSet<String>()));
        seen.add(String.valueOf(session));
        // Writes the whole set back; it grows by one entry for each new session.
        prefs(context).edit().putStringSet("sessions", seen).commit();
    }
}
