/*
 * Holds a fence-list request with a fixed command and channel plus the caller's key and terminal
 * id, set once.
 */
package com.obdevex.kids.network.request;

/**
 * 查询电子围栏
 */
public class QueryFencingListParams {
    private String cmd = "queryfencinglist";
    private String channel;
    private String userkey;
    private String terminalid;

    public QueryFencingListParams(String userkey,String terminalid){
        channel = "颐养通";
        this.userkey = userkey;
        this.terminalid = terminalid;
    }
}
