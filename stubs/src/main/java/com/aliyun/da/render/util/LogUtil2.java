// Stand-in for the ad SDK's second log helper (android.util.Log).
package com.aliyun.da.render.util;

import android.util.Log;

public class LogUtil2 {
    public static void info(String tag, String msg) { Log.i(tag, String.valueOf(msg)); }
    public static void info(String tag, String msg, Throwable t) { Log.i(tag, String.valueOf(msg), t); }
    public static void warn(String tag, String msg) { Log.w(tag, String.valueOf(msg)); }
}
