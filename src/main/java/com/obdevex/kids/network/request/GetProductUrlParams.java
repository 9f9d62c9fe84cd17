/*
 * Carries the productpaygeturl request with a fixed channel and the given producttype;
 * DownloadOscardParams holds identical fields.
 */
package com.obdevex.kids.network.request;

/**
 * 获取产品安装包地址的参数
 */

public class GetProductUrlParams {

    private String cmd = "productpaygeturl";

    private String channel;

    private String producttype;

    public GetProductUrlParams(String producttype){
        channel = "颐养通";
        this.producttype = producttype;
    }

}
