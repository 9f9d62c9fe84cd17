/*
 * Fields of one deleteterminal request for the given user and watch. Only the three constructor
 * arguments vary; cmd and channel are fixed.
 */
package com.obdevex.kids.network.request;

public class DeleteTerminalParams {

    private String cmd = "deleteterminal";
    private String channel = "颐养通";
    private String userkey;
    private String userid;
    private String terminalid;

    public DeleteTerminalParams(String userkey, String userid, String terminalid) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
