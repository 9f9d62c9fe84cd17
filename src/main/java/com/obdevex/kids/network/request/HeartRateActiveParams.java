/*
 * Carries the heartrateactive request: a fixed channel with the userkey, userid and terminalid
 * given at construction, each stored once.
 */
package com.obdevex.kids.network.request;

/**
 * 激活心跳
 */

public class HeartRateActiveParams {

    private String cmd = "heartrateactive";

    private String channel;

    private String userkey;

    private String userid;

    private String terminalid;

    public HeartRateActiveParams(String userkey,String userid,String terminalid){
        channel = "颐养通";
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
