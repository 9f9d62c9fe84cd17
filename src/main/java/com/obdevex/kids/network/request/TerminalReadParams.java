/*
 * Holds a terminal-event pull request with key, user id and terminal id in that constructor order,
 * beside the fixed command and channel.
 */
package com.obdevex.kids.network.request;

/**
 * 拉取终端事件（充电、低电、SOS、脱落、围栏）
 */
public class TerminalReadParams {
    private String cmd = "terminalread";
    private String channel;
    private String userkey;
    private String userid;
    private String terminalid;

    public TerminalReadParams(String userkey,String userid,String terminalid){
        channel = "颐养通";
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
