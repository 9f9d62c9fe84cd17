/*
 * Holds a generic terminal operation request. operation and param are free-form strings stored as
 * given, so this class puts no limit on their values.
 */
package com.obdevex.kids.network.request;

public class TerminalOperationParams {

    private String cmd = "terminaloperation";
    private String channel = "颐养通";
    private String userkey;
    private String userid;
    private String terminalid;
    private String operation;
    private String param;

    public TerminalOperationParams(String userkey, String userid, String terminalid, String operation, String param) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.operation = operation;
        this.param = param;
    }
}
