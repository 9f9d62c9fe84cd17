// Stand-in for the ad SDK's app-download record (a download_info row).
package com.aliyun.da.render.rest;

import java.util.List;

public class AppInfo {
    public String pkg, url, md5;
    public List<String> monitor_url;
    public long size, time;
    public int version, status;
}
