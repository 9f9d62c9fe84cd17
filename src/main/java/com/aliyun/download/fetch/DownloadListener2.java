package com.aliyun.download.fetch;

/** Listener a caller may attach to a FileDownloader. */
public interface DownloadListener2 {
}
