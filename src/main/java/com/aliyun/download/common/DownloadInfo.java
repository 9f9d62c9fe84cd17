package com.aliyun.download.common;

import java.io.File;
import java.util.List;

/** One file to download: its url, the final path dir/fileName and its MD5; data arrives in fileName + ".tmp" first. */
public class DownloadInfo {
    private final String url, md5;
    private final File file, tempFile;

    public DownloadInfo(String url, String dir, String fileName, long fileSize, int duration, String md5, int priority, List<String> dlUrls) {
        this.url = url;
        this.md5 = md5;
        this.file = new File(dir, fileName);
        this.tempFile = new File(dir, fileName + ".tmp");
    }

    public String getDownloadUrl() { return url; }
    public String getMd5() { return md5; }
    public String getFilePath() { return file.getPath(); }
    public File getTempFile() { return tempFile; }
    public String getTempFilePath() { return tempFile.getPath(); }
    public long getTempFileLength() { return tempFile.length(); }

    public void deleteTempFile() {
        tempFile.delete();
    }

    /** Moves the finished temp file to the final path, replacing an older file there. */
    public boolean renameTempFile() {
        file.delete();
        return tempFile.renameTo(file);
    }
}
