/*
 * Runs one fetcher's download on its own thread and gives the fetch loop its condition for
 * continuing. The downloader is checked for idleness first. cancel() sets volatile flags that
 * shouldFetch reads before every chunk, and stopped is true whenever no fetch is in progress.
 */
package com.aliyun.download.fetch;

import com.aliyun.da.render.download.DownloadManager;
import com.aliyun.download.common.AdLog;
import com.aliyun.download.common.DownloadInfo;
import com.aliyun.download.exception.DownloadException;

public final class FileFetchThread extends Thread {
    private FileDownloader downloader;
    private FileFetcher fetcher;
    private volatile boolean stopped;
    private volatile boolean cancelled;
    
    public FileFetchThread(FileDownloader downloader, DownloadInfo info, FileFetcher fetcher) throws DownloadException {
        super("FileFetchThread");
        this.downloader = downloader;
        // Starts true so shouldFetch refuses until run has passed the idle check.
        this.stopped = true;
        this.fetcher = fetcher;
    }
    
    @Override
    public void run() {
        Thread.currentThread().setName("FileDownloadManager_FileFetchThread");
        if (this.downloader.isIdle()) {
            AdLog.info("YunOSAd", "FileFetch.run the downloader has stoped return");
            return;
        }
        this.stopped = false;
        boolean ent = this.fetcher.download(this);
        if (ent) {
            AdLog.debug("YunOSAd", "FileFetch.run: Fetch operation run successfully.");
        } else {
            AdLog.debug("YunOSAd", "FileFetch.run: Fetch operation does not run.");
        }
        
        this.stopped = true;
    }
    
    void cancel() {
        this.cancelled = true;
        // run resets stopped but not cancelled, so a cancel issued before run starts still halts
        // the loop.
        this.stopped = true;
    }

    public final boolean shouldFetch(long totalLength, long downloadedBytes) {
        // Fetching also ends once downloadedBytes reaches totalLength.
        return !stopped
                && !cancelled
                && downloadedBytes < totalLength
                && (this.downloader.downloadMode == 1
                || (this.downloader.downloadMode == 0 && DownloadManager
                        .getNetworkType() == 2));
    }
}
