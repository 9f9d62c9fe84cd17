/*
 * Fetches a file over HTTP into DownloadInfo's temp file, resuming from the bytes already on disk.
 * The constructor settles the resume offset. download() then connects starting at that offset,
 * appends each chunk while FileFetchThread.shouldFetch allows, and checks progress after every
 * write. Every exit after a successful connect reports the final percentage through
 * notifyProgress, which passes it to FileDownloader.onDownloadStopped, and then closes the
 * connection.
 */
package com.aliyun.download.fetch;

import com.aliyun.download.common.AdLog;
import com.aliyun.download.common.DownloadInfo;
import com.aliyun.download.exception.DownloadException;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.net.SocketTimeoutException;

public class DefaultFileFetcher extends FileFetcher {
    
    private HttpConnector connector;
    
    /**
     * historyLength was taken from the temp file when the fetcher was created. If the file has
     * changed length since then, it is deleted and the download restarts at 0. Either way,
     * downloadedBytes becomes the resume offset.
     */
    private void discardOutdatedTempFile() {
        if (this.info.getTempFile().exists()) {
            if (this.historyLength != this.info.getTempFileLength()) {
                AdLog.warn("YunOSAd", "DefaultFileFetcher history download file outdate, hisLen =" + this.historyLength + ", curLen = " + this.info.getTempFileLength());
                this.info.deleteTempFile();
                this.historyLength = 0;
            }
        }
        this.downloadedBytes = historyLength;
    }
    
    public DefaultFileFetcher(DownloadInfo info, FileDownloader downloader, long fileLength) throws DownloadException {
        super(info, downloader, fileLength);
        discardOutdatedTempFile();
    }
    
    private boolean connect() {
        // endPos -1 asks for everything from downloadedBytes on, so the response's content length
        // is treated as the count of remaining bytes.
        connector = createConnector(downloadedBytes, -1, true);
        if (connector != null && checkSpace(connector.getContentLength())) {
            // Example: 4000 bytes on disk and a reported length of 6000 give a totalLength of
            // 10000.
            totalLength = downloadedBytes + connector.getContentLength();
            if (downloadedBytes >= totalLength) {
                notifyProgress();
                connector.disconnect();
                return false;
            } else {
                AdLog.debug("YunOSAd", "Downloaded File length is " + downloadedBytes + ", Target file total length is " + totalLength);
                return true;
            }
        } else {
            // totalLength is still -1 here, so notifyProgress reports 0, 0, 0 to the downloader.
            notifyProgress();
            if (connector != null) {
                connector.disconnect();
            }
            return false;
        }
    }
    
    @Override
    public boolean download(FileFetchThread fecher) {
        if (!connect()) {
            return false;
        }
        // Sets the percent baseline. This divides by totalLength, which connect() has made
        // positive.
        setLastLength(historyLength);
        boolean downloadSucc = false;
        RandomAccessFile fileStream = null;
        BufferedInputStream inputStream = null;
        try {
            // Mode "rwd" writes file content to storage synchronously. Seeking to downloadedBytes
            // appends after the kept prefix.
            fileStream = new RandomAccessFile(info.getTempFilePath(), "rwd");
            fileStream.seek(downloadedBytes);
            inputStream = new BufferedInputStream(connector.getInputStream());
            AdLog.debug("YunOSAd", "FileFetch.download: downloaded_len " + downloadedBytes + ", target file length= " + totalLength + ", temp file length = " + info.getTempFileLength());
            
            byte[] buffer = new byte[8 * 1024];
            int rLen = 0;
            downloadSucc = true;
            // The thread check runs before each read, so a cancel or a network change stops the
            // loop before the next chunk.
            while (fecher.shouldFetch(totalLength, downloadedBytes) && (rLen = inputStream.read(buffer, 0, buffer.length)) != -1) {
                try {
                    fileStream.write(buffer, 0, rLen);
                    downloadedBytes += rLen;
                    // checkProgress throws IOException if the temp file shrank or the percentage
                    // passed 100. That exception lands in the catch below, which deletes the temp
                    // file and reports error 1001.
                    checkProgress();
                } catch (IOException e) {
                    this.info.deleteTempFile();
                    AdLog.error("YunOSAd", "fetchFile IOException");
                    this.downloader.onError(1001, e.getMessage());
                    
                    return false;
                }
            }
            AdLog.debug("YunOSAd", "download file bytes = " + downloadedBytes + ", target file bytes = " + totalLength);
            // Leaving the loop early through shouldFetch returns false but keeps the temp file for
            // a later resume.
            downloadSucc = downloadedBytes == totalLength;
            return downloadSucc;
        } catch (SocketTimeoutException e) {
            e.printStackTrace();
            AdLog.error("YunOSAd", "fetchFile: on SocketTimeoutException msg:" + e.getMessage());
            this.downloader.onError(-1, "download file error: Socket read error");
            
            return false;
        } catch (IOException e) {
            // the temp file is only dropped when the failure happened before reading started
            if (!downloadSucc) {
                this.info.deleteTempFile();
            }
            AdLog.debug("YunOSAd", "fetchFile on IOException: " + e.getMessage());
            this.downloader.reportError(3001, "download file error:" + e.getMessage());
            return false;
        } finally {
            if (fileStream != null) {
                try {
                    fileStream.close();
                } catch (IOException e) {
                }
            }

            if (inputStream != null) {
                try {
                    inputStream.close();
                } catch (IOException e) {
                }
            }
            // Runs on every path past connect, including after onError, so the downloader gets a
            // stop report each time.
            notifyProgress();
            
            connector.disconnect();
        }
    }

    @Override
    protected long getCurrentLength() {
        // Progress is measured on the file on disk rather than on downloadedBytes, so an outside
        // deletion shows up as a shrink.
        return this.info.getTempFileLength();
    }
}
