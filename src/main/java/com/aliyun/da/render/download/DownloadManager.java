// Stand-in for the ad SDK's download manager: the network type wifi-only downloads wait for, and download_info status when a download ends.
package com.aliyun.da.render.download;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.aliyun.da.render.AdClient;
import com.aliyun.da.render.util.DBUtils;
import com.aliyun.download.fetch.FileDownloader;

public class DownloadManager {
    /** 0 offline, 1 mobile, 2 Wi-Fi. */
    public static int getNetworkType() {
        ConnectivityManager cm = (ConnectivityManager) AdClient.getInstance().getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null || !info.isConnected()) return 0;
        return info.getType() == ConnectivityManager.TYPE_WIFI ? 2 : 1;
    }

    /** percent 100: done (status 1); -1: failed, the row stays pending (status 0). */
    public void onDownloadFinished(FileDownloader downloader, int percent) {
        DBUtils db = AdClient.getInstance().dbUtils;
        String md5 = downloader.downloadInfo.getMd5();
        if (percent == 100) db.updateDownloadTimeAndStatus(md5, 1);
        else db.updateDownloadTime(md5);
    }
}
