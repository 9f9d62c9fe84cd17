/*
 * Holds a terminal-config request with a fixed command and channel plus the caller's key and
 * terminal id, set once.
 */
package com.obdevex.kids.network.request;

/**
 * 终端配置
 */
public class TerminalConfigParams {
    private String cmd = "terminalconfig";
    private String channel;
    private String userkey;
    private String terminalid;

    public TerminalConfigParams(String userkey,String terminalid){
        channel = "颐养通";
        this.userkey = userkey;
        this.terminalid = terminalid;
    }
}
