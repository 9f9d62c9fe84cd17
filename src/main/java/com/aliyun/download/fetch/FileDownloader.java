/*
 * Base class for one download task. It owns the DownloadInfo, starts a FileFetchThread with a
 * fetcher from createFetcher, and turns the fetcher's reports into subclass callbacks and a
 * DownloadManager notification. updateProgress receives progress in whole-percent steps and
 * derives a speed string. onDownloadStopped receives the final percentage and, at 100, renames the
 * temp file and verifies its MD5. The status string is written under lock and read by
 * FileFetchThread through isIdle.
 */
package com.aliyun.download.fetch;

import android.util.Log;

import com.aliyun.da.render.download.DownloadManager;
import com.aliyun.da.render.util.FileHashUtils;
import com.aliyun.download.common.DownloadInfo;
import com.aliyun.download.exception.DownloadException;

import java.io.File;
import java.text.DecimalFormat;
import java.util.List;
import java.util.UUID;

public abstract class FileDownloader {
    public static String STATUS_WAIT = "wait";
    public static String STATUS_READY = "ready";
    public static String STATUS_START = "start";
    public static String STATUS_STOP = "stop";
    public static String STATUS_PAUSE = "pause";
    
    public DownloadInfo downloadInfo;
    public boolean paused = false;
    public boolean canceled = false;
    /**
     * Read by FileFetchThread.shouldFetch: 1 fetches without conditions, 0 fetches only while
     * DownloadManager.getNetworkType() returns 2, and any other value stops fetching.
     */
    public int downloadMode = 0;
    protected DownloadListener2 listener;
    
    private DownloadManager callback;
    private FileFetchThread fetchThread;
    private Object lock = new Object();
    private String status = STATUS_WAIT;
    private boolean verified = false;
    /**
     * Marks that this run has ended, whether by an error or by a stop report; once it is set,
     * tryHandle refuses retries.
     */
    private boolean stopped = false;
    
    protected String url;
    protected boolean failed = false;
    private long downloadedBytes = 0;
    protected int percent = -2;
    private long lastTimeMillis = 0;
    protected boolean running;

    public UUID taskUuid = UUID.randomUUID();
    
    protected FileDownloader() {
    }
    
    public void setListener(DownloadListener2 l) {
        listener = l;
    }
    
    public void setStatus(String status) {
        synchronized (lock) {
            this.status = status;
        }
    }
    
    boolean isIdle() {
        synchronized (lock) {
            // FileFetchThread.run returns without fetching when this is true.
            return status.equals(STATUS_STOP) || status.equals(STATUS_WAIT);
        }
    }
    
    /**
     * The default never retries. A subclass that returns true makes onDownloadStopped return early
     * for an incomplete download, without notifying the callback.
     */
    protected synchronized boolean shouldRetry(int errorCode) {
        return false;
    }
    
    protected void reportError(int errorCode, String msg) {
        
    }
    
    protected FileFetcher createFetcher() throws DownloadException {
        // The temp file's current length is passed as the history length the fetcher may resume
        // from.
        FileFetcher fetcher = new DefaultFileFetcher(this.downloadInfo, this, this.downloadInfo.getTempFileLength());
        return fetcher;
    }
    
    final public void setCallback(DownloadManager callback) {
        this.callback = callback;
    }
    
    final public String getUrl() {
        return this.url;
    }

    final public String getFilePath() {
        return this.downloadInfo.getFilePath();
    }

    final public void setUrl(String url) {
        this.url = url;
    }
    
    final public void initDownloadInfo(String url, String dir, String fileName, long fileSize, int duration,
            String md5, int priority, List<String> dlUrls) {
        this.downloadInfo = new DownloadInfo(url, dir, fileName, fileSize, duration,
                md5, priority, dlUrls);
    }
    
    final public void start() {
        // Status becomes start before the thread launches, so the thread's isIdle check passes
        // unless the status changes in between. A failure while building the fetcher or thread is
        // reported only through onFailure; failed and the callback are left unchanged.
        this.prepare();
        this.stopped = false;
        this.downloadedBytes = 0;
        this.setStatus(STATUS_START);
        try {
            this.fetchThread = new FileFetchThread(this, this.downloadInfo, this.createFetcher());
            this.fetchThread.start();
        } catch (Exception e) {
            this.onFailure(0, "start download task fail--" + this.getUrl());
        }
    }
    
    final public void stop() {
        try {
            if (this.fetchThread != null) {
                // cancel only sets flags. The fetch loop sees them at its next shouldFetch check,
                // and the fetcher then reports through onDownloadStopped.
                this.fetchThread.cancel();
            }
        } catch (Exception e) {
            Log.e("YunOSAd", "stop meet error= " + e.getMessage());
        }
    }

    public abstract void prepare();

    public void markReady() {
        this.setStatus(STATUS_READY);
    }
    
    final public void onDownloadStopped(int percent, long current, long total) {
        Log.v("YunOSAd", "FileDownloader.onDownloadStoped, status=" + status + ", percent=" + percent);
        
        // A second stop report, or one that arrives while waiting, only marks the run stopped and
        // is otherwise ignored.
        if (status.equals(STATUS_STOP) || status.equals(STATUS_WAIT)) {
            this.stopped = true;
            return;
        }
        
        this.setStatus(STATUS_STOP);
        this.percent = percent;
        
        // At 100 the temp file becomes the final file, which must exist and match the expected
        // MD5. Each failed check calls onError with its own code (4002, 4005 or 4003) and returns;
        // any exception gives 4001.
        if (percent == 100) {
            try {
                if (!downloadInfo.renameTempFile()) {
                    this.onError(4002, "rename io exception");
                    return;
                } else {
                    File f = new File(this.getFilePath());
                    
                    if (!f.exists()) {
                        this.onError(4005, "download finish but file not exist");
                        return;
                    }
                    
                    String fileMd5 = FileHashUtils.getFileMd5(f);
                    if (!downloadInfo.getMd5().equals(fileMd5)) {
                        this.onError(4003, "file md5 error need:" + downloadInfo.getMd5() + ", but get:" + fileMd5);
                        return;
                    } else {
                        this.verified = true;
                    }
                }
            } catch (Exception e) {
                Log.e("YunOSAd", "onDownloadStoped meet error1= " + e.getMessage());
                this.onError(4001, "rename failed");
                return;
            }
        } else {
            // A value of 0, or one over 100, discards the temp file so the next start begins from
            // scratch. The local percent is reset too, so the callback receives 0. Example: 37
            // keeps the temp file and reports 37.
            if (percent > 100 || percent == 0) {
                this.percent = 0;
                try {
                    downloadInfo.deleteTempFile();
                } catch (Exception e) {
                    Log.e("YunOSAd", "onDownloadStoped meet error2= " + e.getMessage());
                }
                percent = 0;
            }
            // If a retry is taken, the callback is not notified for this stop.
            if (this.tryHandle(0) == true) {
                return;
            }
        }
        
        this.stopped = true;
        
        // After onError, failed is set and the callback has already received -1, so no second
        // notification is sent.
        if (!failed) {
            this.onFetchProgress(percent, current, total);
            this.notifyCallback(percent);
        }
    }
    
    final public void updateProgress(long current, long total, int percent) {
        if (percent > 0) {
            this.setStatus(STATUS_START);
        }
        
        // Speed in K/S is the bytes since the last report divided by 1024, times 1000, divided by
        // the elapsed milliseconds. Example: 512000 bytes in 500 ms gives 1000.0K/S, and 2048 K/S
        // would show as 2.0M/S. lastTimeMillis starts at 0, so the first report spans the whole
        // epoch and shows a speed near zero.
        long cT = System.currentTimeMillis();
        long diff = cT - lastTimeMillis;
        long dd = current - downloadedBytes;
        float speedK = (float) (dd) / 1024 * 1000 / diff;
        downloadedBytes = current;
        this.percent = percent;
        // A negative value means current went backwards. The new position is kept, but nothing is
        // reported and the timestamp is not advanced.
        if (speedK < 0) {
            return;
        }
        String speed = null;
        if (speedK >= 1024) {
            float speedM = (float) (speedK / 1024);
            speed = new DecimalFormat("#0.0").format(speedM).toString() + "M/S";
        } else {
            speed = new DecimalFormat("#0.0").format(speedK).toString() + "K/S";
        }
        
        this.onProgressUpdate(speed, this.percent, current, total);
        lastTimeMillis = System.currentTimeMillis();
    }
    
    final public void onError(int errorCode, String msg) {
        // Setting stopped blocks retries in tryHandle, and setting failed suppresses the progress
        // callback in onDownloadStopped; the manager is told -1.
        this.failed = true;
        this.stopped = true;
        this.onFailure(errorCode, msg);
        this.notifyCallback(-1);
    }
    
    /**
     * Returns false once the run is marked stopped, and otherwise defers to shouldRetry.
     */
    private boolean tryHandle(int errorCode) {
        synchronized (lock) {
            if (stopped) {
                return false;
            }
            return this.shouldRetry(errorCode);
        }
    }
    
    public abstract void onFailure(int errorCode, String err);
    
    protected abstract void onProgressUpdate(String speed, int percent, long current, long total);
    
    protected abstract void onFetchProgress(int percent, long current, long total);
    
    private void notifyCallback(int percent) {
        // Copying the field to a local keeps the null check and the call on the same object even
        // if setCallback runs at the same time.
        DownloadManager callback = this.callback;
        if (callback != null) {
            callback.onDownloadFinished(this, percent);
        }
    }
    
    public abstract void onPause();

    public abstract void onStop();
    
    public boolean canResume() {
        return false;
    }
    
    public void setLogsInfo(int httpStatusCode, int fileSize, boolean resume) {
        Log.v("YunOSAd", "FileDownloader.setLogsInfo");
    }
}
