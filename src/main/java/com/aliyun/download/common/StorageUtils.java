/*
 * Reports whether external storage is mounted, and the free bytes on it or on the data partition,
 * computed as available blocks times block size.
 */
package com.aliyun.download.common;

import android.os.Environment;
import android.os.StatFs;

public class StorageUtils {
    public static boolean isSdcardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    public static long getSdcardFreeSpace() {
        return freeSpace(Environment.getExternalStorageDirectory().getPath());
    }

    public static long getDataFreeSpace() {
        return freeSpace(Environment.getDataDirectory().getPath());
    }

    private static long freeSpace(String path) {
        StatFs fs = new StatFs(path);
        // The cast widens to long before the multiply; int times int would overflow once the free
        // space passes about 2 GB.
        return (long) fs.getAvailableBlocks() * fs.getBlockSize();
    }
}
