/*
 * Holds a latest-location request with a fixed command and channel plus the caller's key and
 * terminal id, all set once.
 */
package com.obdevex.kids.network.request;

/**
 * 查询最新位置
 */
public class LocationParams {
    private String cmd = "querylocation";
    private String channel;
    private String userkey;
    private String terminalid;

    public LocationParams(String userkey,String terminalid){
        channel = "颐养通";
        this.userkey = userkey;
        this.terminalid = terminalid;
    }
}
