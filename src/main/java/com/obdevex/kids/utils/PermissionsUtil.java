/*
 * Every public method goes through check, which stops at the first permission not granted,
 * requests the whole array if asked to, and returns false. True means every listed permission was
 * already granted. A request only opens the system prompt: the answer arrives later in the
 * activity's onRequestPermissionsResult, carrying the request code passed here.
 */
package com.obdevex.kids.utils;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

/** Checks a runtime permission and, when asked to, requests what is missing. */
public class PermissionsUtil {
    /**
     * The codes are distinct so the activity's result callback can tell which request it is
     * answering.
     */
    private static final int REQUEST_CAMERA = 0;
    private static final int REQUEST_CONTACTS = 1;
    private static final int REQUEST_RECORD_AUDIO = 2;

    public static boolean checkCameraPermission(Activity activity, boolean request) {
        return check(activity, new String[]{Manifest.permission.CAMERA}, REQUEST_CAMERA, request);
    }

    public static boolean checkReadContactsPermission(Activity activity, boolean request) {
        return check(activity, new String[]{Manifest.permission.READ_CONTACTS}, REQUEST_CONTACTS, request);
    }

    public static boolean checkRecordAudioPermission(Activity activity, boolean request) {
        return check(activity, new String[]{Manifest.permission.RECORD_AUDIO}, REQUEST_RECORD_AUDIO, request);
    }

    /** True when all are granted; otherwise requests them and answers false. */
    public static boolean checkPermissionAlwaysRequest(Activity activity, String[] permissions, int requestCode) {
        return check(activity, permissions, requestCode, true);
    }

    private static boolean check(Activity activity, String[] permissions, int requestCode, boolean request) {
        for (String p : permissions) {
            if (ContextCompat.checkSelfPermission(activity, p) != PackageManager.PERMISSION_GRANTED) {
                // The whole array is requested, not just the permission that failed. Only one
                // request is made per call because the method returns straight after.
                if (request) ActivityCompat.requestPermissions(activity, permissions, requestCode);
                return false;
            }
        }
        return true;
    }
}
