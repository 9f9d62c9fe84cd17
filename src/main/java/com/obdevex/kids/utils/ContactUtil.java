/*
 * Looks up a phone number in the device contacts through PhoneLookup and returns the display name
 * of the first match, or null.
 */
package com.obdevex.kids.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.ContactsContract;

public class ContactUtil {
    /** Name of the phone's contact with this number, or null. */
    public static String lookup(Context context, String phone) {
        Uri uri = Uri.withAppendedPath(ContactsContract.PhoneLookup.CONTENT_FILTER_URI, Uri.encode(phone));
        Cursor c = context.getContentResolver().query(uri, new String[]{ContactsContract.PhoneLookup.DISPLAY_NAME}, null, null, null);
        if (c == null) return null;
        try {
            // Only the first row counts, and no match gives null. The finally block closes the
            // cursor on both paths.
            return c.moveToFirst() ? c.getString(0) : null;
        } finally {
            c.close();
        }
    }
}
