/*
 * Shows short or long Toast messages from a string resource id or a plain string, each call
 * building a new toast and showing it at once.
 */
package com.obdevex.kids.utils;

import android.content.Context;
import android.widget.Toast;

public class PromptUtil {
    public static void toast(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }

    public static void toast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
    }

    public static void longToast(Context context, String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }
}
