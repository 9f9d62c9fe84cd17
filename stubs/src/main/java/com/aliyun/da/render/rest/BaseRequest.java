// Stand-in for the ad SDK's request body (posted as JSON to the vendor server replacement).
package com.aliyun.da.render.rest;

public class BaseRequest {
    public String pkg, spot, openId;
    public int count;
}
