/*
 * Carries the productpaygeturl request with a fixed channel and the given producttype;
 * GetProductUrlParams holds the same fields.
 */
package com.obdevex.kids.network.request;

/**
 * 获取下载详情参数
 */

public class DownloadOscardParams {

    private String cmd = "productpaygeturl";

    private String channel;

    private String producttype;

    public DownloadOscardParams(String producttype){
        channel = "颐养通";
        this.producttype = producttype;
    }

}
