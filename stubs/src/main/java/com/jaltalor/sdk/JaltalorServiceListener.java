// Stand-in for the news SDK's init listener.
package com.jaltalor.sdk;

public interface JaltalorServiceListener {
    void onSuccess(String webUrl, String uid, String token);
    void onError(String msg, int code);
}
