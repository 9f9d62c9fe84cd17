/*
 * Main-looper Handler that forwards each message to a weakly held IHandler. Messages are dropped
 * once the owner has been garbage-collected.
 */
package com.obdevex.kids.base;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import java.lang.ref.WeakReference;

/** Main-thread Handler that forwards to its owner without keeping it alive. */
public class StaticHandler extends Handler {
    private final WeakReference<IHandler> ref;

    public StaticHandler(IHandler handler) {
        super(Looper.getMainLooper());
        ref = new WeakReference<>(handler);
    }

    @Override
    public void handleMessage(Message msg) {
        IHandler handler = ref.get();
        if (handler != null) handler.handleMessage(msg);
    }
}
