/*
 * Receives the messages StaticHandler forwards on the main thread.
 */
package com.obdevex.kids.base;

import android.os.Message;

public interface IHandler {
    void handleMessage(Message msg);
}
