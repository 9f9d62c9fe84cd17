/*
 * Restarts the push service on every broadcast, and for its own action arms the service alarm
 * again. The stored update time is turned into a remaining delay, clamped at zero, so the alarm
 * fires DELAY_TIME after that stored time, or after now if it has passed; with no stored time the
 * delay is zero.
 */
package com.jaltalor.sdk.push;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;
import android.util.Log;

import java.util.Date;

public class DReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(final Context context, Intent intent) {
        // Started before the null check, so even a null intent starts the service.
        Intent serVice = new Intent(context,
                com.jaltalor.sdk.push.TianjiPushService.class);
        context.startService(serVice);
        if (intent == null) {
            return;
        }
        if (intent.getAction().equals("com.jaltalor.sdk.push.intent.Dreceiver")) {
            SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
            long time = preferences.getLong(
                    TianjiPushService.UPDATE_TIME_KEY, new Date().getTime());
            long delay = time - new Date().getTime();
            if (delay < 0L) {
                delay = 0L;
            }
            try {
                TianjiPushService.setAlarm(context, new Date().getTime() + delay
                        + TianjiPushService.DELAY_TIME);
            } catch (Exception localException) {
                Log.e("DReceiver", "----error-----");
            }
        }
    }
}
