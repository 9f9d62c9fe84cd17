/*
 * Holds a step-contest request with the caller's key, user id and terminal id, in that constructor
 * order, beside the fixed command and channel.
 */
package com.obdevex.kids.network.request;

/**
 * 步数比赛
 */
public class QueryGameBSParams {
    private String cmd = "querygamebshandler";
    private String channel;
    private String userkey;
    private String userid;
    private String terminalid;

    public QueryGameBSParams(String userkey,String userid,String terminalid){
        channel = "颐养通";
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
