/*
 * Holds a guardian-list request with a fixed command and channel plus the caller's key and
 * terminal id, set once.
 */
package com.obdevex.kids.network.request;

/**
 * 监护人列表
 */
public class QueryWatcherListParams {
    private String cmd = "querywatcherlist";
    private String channel;
    private String userkey;
    private String terminalid;

    public QueryWatcherListParams(String userkey,String terminalid){
        channel = "颐养通";
        this.userkey = userkey;
        this.terminalid = terminalid;
    }
}
