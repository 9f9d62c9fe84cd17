// Stand-in for the call SDK's push bridge: only records whether it is set up and running.
package com.cyvabex.cloud.juspush;

import android.content.Context;

public class MiPush {
    private static boolean callPush, started;

    public static void setCallPushParm() { callPush = true; }

    public static void start(Context context, String appId, String appKey) { started = callPush; }

    public static void stop(Context context) { started = false; }
}
