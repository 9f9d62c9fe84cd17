/*
 * Carries the heartratemodequery request: a fixed channel, userkey and terminalid. Unlike
 * HeartRateActiveParams, it has no userid.
 */
package com.obdevex.kids.network.request;

/**
 * 查询
 */

public class HeartRateModeQueryParams {

    private String cmd = "heartratemodequery";

    private String channel;

    private String userkey;

    private String terminalid;

    public HeartRateModeQueryParams(String userkey,String terminalid){
        channel = "颐养通";
        this.userkey = userkey;
        this.terminalid = terminalid;
    }
}
