/*
 * Holds the app-update reply: a status code and the package url and version.
 */
package com.obdevex.kids.network.response;

public class GetNewAppResult {
    public int code;
    public Result result;
    /** 下载后的安装包路径，不来自服务器 */
    public String appFilePath;

    public static class Result {
        public String url;
        public String ver;
    }
}
