/*
 * Writes a message to Android's debug log under the SecurityLog tag.
 */
package com.alibaba.wireless.security.framework.env;

import android.util.Log;

class SecurityLog {
    static void log(String msg) {
        Log.d("SecurityLog", msg);
    }
}
