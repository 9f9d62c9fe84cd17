/*
 * Logs info messages under one "kids" tag. String.valueOf turns a null message into "null".
 */
package com.obdevex.kids.utils;

import android.util.Log;

public class Logger {
    private static final String TAG = "kids";

    public static void i(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void i(int msg) {
        Log.i(TAG, String.valueOf(msg));
    }
}
