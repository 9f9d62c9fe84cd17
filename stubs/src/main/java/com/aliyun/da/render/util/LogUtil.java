// Stand-in for the ad SDK's log helper (android.util.Log).
package com.aliyun.da.render.util;

import android.util.Log;

public class LogUtil {
    public static void d(String tag, String msg) { Log.d(tag, String.valueOf(msg)); }
    public static void d(String tag, String msg, Throwable t) { Log.d(tag, String.valueOf(msg), t); }
    public static void i(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public static void i(String tag, String msg, Throwable t) { Log.i(tag, String.valueOf(msg), t); }
    public static void w(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }
}
