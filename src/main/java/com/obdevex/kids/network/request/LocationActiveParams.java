/*
 * Holds an active-locate request. The constructor sets the caller's key, user id and terminal id
 * once, beside the fixed command and channel.
 */
package com.obdevex.kids.network.request;

/**
 * 主动定位
 */
public class LocationActiveParams {
    private String cmd = "locationactive";
    private String channel;
    private String userkey;
    private String userid;
    private String terminalid;

    public LocationActiveParams(String userkey,String userid,String terminalid){
        channel = "颐养通";
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
