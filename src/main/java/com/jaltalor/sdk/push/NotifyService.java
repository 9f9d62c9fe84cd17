package com.jaltalor.sdk.push;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/** Keep-alive companion that TianjiPushService starts; it holds no work of its own. */
public class NotifyService extends Service {
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        return START_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
