package com.obdevex.kids.utils;

import android.content.Context;
import android.telephony.TelephonyManager;

public class MobileInfoUtil {
    /** The phone's IMEI, or "" when the system does not give it. */
    public static String getIMEI(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String id = tm.getDeviceId();
            return id == null ? "" : id;
        } catch (SecurityException e) {
            return "";
        }
    }
}
