package com.obdevex.kids.utils;

import android.net.Uri;

import java.io.File;

/** Uris that Fresco loads: app resources and local files. */
public class ImageUris {
    public static Uri getResUri(int resId) {
        return new Uri.Builder().scheme("res").path(String.valueOf(resId)).build();
    }

    public static Uri getFileUri(String path) {
        return Uri.fromFile(new File(path));
    }
}
