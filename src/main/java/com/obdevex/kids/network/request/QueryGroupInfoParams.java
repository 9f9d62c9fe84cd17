/*
 * Holds a group-member request with a fixed command and channel plus the caller's key and terminal
 * id, set once.
 */
package com.obdevex.kids.network.request;

/**
 * 群组成员信息
 */
public class QueryGroupInfoParams {
    private String cmd = "querygroupinfo";
    private String channel;
    private String userkey;
    private String terminalid;

    public QueryGroupInfoParams(String userkey,String terminalid){
        channel = "颐养通";
        this.userkey = userkey;
        this.terminalid = terminalid;
    }
}
