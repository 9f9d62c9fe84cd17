/*
 * Checked download failure that carries a message and its underlying cause.
 */
package com.aliyun.download.exception;

public class DownloadException extends Exception {
    public DownloadException(String message, Throwable cause) {
        super(message, cause);
    }
}
