/*
 * Wraps one HttpURLConnection per download request. connect must come first, since the length,
 * stream and disconnect calls all use the connection it opens.
 */
package com.aliyun.download.fetch;

import com.aliyun.download.exception.DownloadException;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/** A ranged GET: bytes start..end (end -1 = to the end of the file). */
class HttpConnector {
    private HttpURLConnection connection;

    /**
     * Returns the raw status, such as 206 for a served range. IO failures are wrapped with the URL
     * in the message.
     */
    int connect(String url, long start, long end, FileDownloader downloader) throws DownloadException {
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(10000);
            connection.setReadTimeout(10000);
            // start 100 with end -1 gives bytes=100-, and start 0 with end 499 gives bytes=0-499.
            connection.setRequestProperty("Range", "bytes=" + start + "-" + (end < 0 ? "" : String.valueOf(end)));
            return connection.getResponseCode();
        } catch (IOException e) {
            throw new DownloadException("connect " + url + " failed: " + e.getMessage(), e);
        }
    }

    /** Bytes this reply carries (the remaining part for a range). */
    long getContentLength() {
        // -1 when the reply carries no length.
        return connection.getContentLength();
    }

    InputStream getInputStream() throws IOException {
        return connection.getInputStream();
    }

    void disconnect() {
        connection.disconnect();
    }
}
