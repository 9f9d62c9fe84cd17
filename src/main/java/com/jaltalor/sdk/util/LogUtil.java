/*
 * Logs an error-level message under the JaltalorApi tag.
 */
package com.jaltalor.sdk.util;

import android.util.Log;

public class LogUtil {
    public static void e(String msg) {
        Log.e("JaltalorApi", msg);
    }
}
