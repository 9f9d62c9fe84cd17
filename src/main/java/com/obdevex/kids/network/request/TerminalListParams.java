/*
 * Fixed cmd and channel plus userkey and userid, in that constructor order, with no terminalid
 * field.
 */
package com.obdevex.kids.network.request;

public class TerminalListParams {

    private String cmd = "terminallist";
    private String channel = "颐养通";
    private String userkey;
    private String userid;

    public TerminalListParams(String userkey, String userid) {
        this.userkey = userkey;
        this.userid = userid;
    }
}
