/*
 * Holds a watch time-sync request with the caller's key, user id and terminal id, in that
 * constructor order.
 */
package com.obdevex.kids.network.request;

/**
 * 同步手表时间
 */
public class SyncTimeParams {
    private String cmd = "synctime";
    private String channel;
    private String userkey;
    private String userid;
    private String terminalid;

    public SyncTimeParams(String userkey,String userid,String terminalid){
        channel = "颐养通";
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
