/*
 * Shared base for fetchers. It decides how much of an earlier temp file to resume from, opens the
 * HTTP connection, checks free storage, and converts the on-disk length into percentages for
 * FileDownloader. Subclasses implement download and getCurrentLength. setLastLength and
 * checkProgress divide by totalLength, so it must be positive before they run. Until a subclass
 * sets it, totalLength is -1, which notifyProgress reports as 0, 0, 0.
 */
package com.aliyun.download.fetch;

import com.aliyun.download.common.AdLog;
import com.aliyun.download.common.DownloadInfo;
import com.aliyun.download.common.StorageUtils;
import com.aliyun.download.exception.DownloadException;

import java.io.IOException;

public abstract class FileFetcher {
    protected final DownloadInfo info;
    protected final FileDownloader downloader;
    protected long totalLength;
    protected long downloadedBytes;
    protected long historyLength;
    private long lastReportedLength;
    private int lastPercent;
    
    private void resolveHistoryLength(long curTempFileLen) {
        // When canResume returns true, any temp file is deleted and the download starts at 0.
        // Otherwise an existing temp file's length, as passed in, becomes the resume offset.
        if (this.downloader.canResume() == true) {
            AdLog.debug("YunOSAd", "Download Urls change for file " + this.info.getTempFile().getName());
            this.info.deleteTempFile();
            this.historyLength = 0;
        } else if (this.info.getTempFile().exists()) {
            AdLog.debug("YunOSAd", "Find temp file " + this.info.getTempFile().getName());
            this.historyLength = curTempFileLen;
        } else {
            this.historyLength = 0;
        }
        AdLog.debug("YunOSAd", "Check history download file (bytes): " + this.historyLength);
    }
    
    public FileFetcher(DownloadInfo info, FileDownloader downloader, long curTempFileLen)
    throws DownloadException {
        this.info = info;
        this.downloader = downloader;
        this.resolveHistoryLength(curTempFileLen);
        this.totalLength = -1;
    }
    
    protected final boolean checkSpace(long fileLength) {
        long idleSpace;
        String type;
        int errorCode;
        if (StorageUtils.isSdcardAvailable()) {
            idleSpace = StorageUtils.getSdcardFreeSpace();
            type = "sdcard";
            errorCode = 1048;
        } else {
            idleSpace = StorageUtils.getDataFreeSpace();
            type = "data";
            errorCode = 1047;
        }
        AdLog.verbose("YunOSAd", "FileFetch.checkSpace " + type + " storage, fileLength = " + this.totalLength);
        
        // Keeps 50 MiB in reserve and requires room for twice the file. Example: 500 MiB free
        // leaves 450 MiB, so a 300 MiB file, which needs 600, fails with 1048 on sdcard or 1047 on
        // data storage.
        idleSpace -= 50 * 1024 * 1024;
        if (2 * fileLength > idleSpace) {
            AdLog.error("YunOSAd",
                    "FileFetch.run " + type + " storage is full: fileLength = " + fileLength + ", idle space = " + idleSpace);
            this.downloader.updateProgress(0, this.totalLength, -1);
            this.downloader.onError(errorCode, null);
            return false;
        }
        
        return true;
    }
    
    protected final HttpConnector createConnector(long startPos, long endPos, boolean isFirst) {
        HttpConnector httpConnector = new HttpConnector();
        try {
            // An HTTP status of 400 or more is reported through onError with that status. A
            // content length of zero or less returns null without an error report.
            int resCode = httpConnector.connect(this.info.getDownloadUrl(), startPos, endPos, this.downloader);
            if (isFirst) {
                // The content length is cast to int for logging, and the resume flag is true when
                // bytes were already on disk.
                this.downloader.setLogsInfo(resCode, (int) httpConnector.getContentLength(), this.downloadedBytes > 0);
            }
            if (resCode >= 400) {
                AdLog.warn("YunOSAd", "Fail to connect remote, response = " + resCode);
                this.downloader.onError(resCode, null);
                httpConnector.disconnect();
                return null;
            } else {
                long fileLength = httpConnector.getContentLength();
                if (fileLength <= 0) {
                    httpConnector.disconnect();
                    return null;
                }
                
                return httpConnector;
            }
        } catch (DownloadException e) {
            AdLog.error("YunOSAd", "FileFetcher.createConnector on exception, " + e.getMessage());
            this.downloader.onError(0, e.getMessage());
            return null;
        }
    }
    
    public abstract boolean download(FileFetchThread fecher);
    
    protected abstract long getCurrentLength();
    
    protected final void setLastLength(long lastLength) {
        this.lastReportedLength = lastLength;
        // Example: 250 bytes already on disk out of 1000 sets the baseline at 25 percent.
        this.lastPercent = (int) (100 * this.lastReportedLength / this.totalLength);
    }
    
    protected final void checkProgress() throws IOException {
        long curLength = getCurrentLength();
        // A file shorter than last seen means the temp file was removed or truncated.
        if (curLength < this.lastReportedLength) {
            throw new IOException("downloading file is deleted");
        }
        int curPercent = (int) (curLength * 100 / this.totalLength);
        // Only increases in whole percent are reported. Example: with a total of 1000 and a
        // baseline of 25, 257 bytes gives 25 and is skipped, while 260 gives 26 and is reported.
        if (curPercent > this.lastPercent) {
            this.downloader.updateProgress(curLength, this.totalLength, curPercent);
        }
        this.lastPercent = curPercent;
        this.lastReportedLength = curLength;
        // The new values are recorded before this throws, so the error surfaces through the
        // caller's IOException handling.
        if ((curPercent <= 100) == false) {
            throw new IOException("download precent wrong");
        }
    }
    
    protected final void notifyProgress() {
        if (this.totalLength > 0) {
            // The percentage comes from the file on disk, while current is downloadedBytes. A
            // value of 100 here is what makes FileDownloader rename and verify the file.
            this.downloader.onDownloadStopped((int) (getCurrentLength() * 100 / this.totalLength), this.downloadedBytes, this.totalLength);
        } else {
            this.downloader.onDownloadStopped(0, 0, 0);
        }
    }
}
