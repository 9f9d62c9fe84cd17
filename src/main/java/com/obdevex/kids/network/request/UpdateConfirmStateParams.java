/*
 * Holds a confirm-state update. confirmstate is an int stored as given, and its values are not
 * checked here; it sits beside the key, user id and terminal id.
 */
package com.obdevex.kids.network.request;

public class UpdateConfirmStateParams {

    private String cmd = "updateconfirmstate";
    private String channel = "颐养通";
    private String userkey;
    private String userid;
    private String terminalid;
    private int confirmstate;

    public UpdateConfirmStateParams(String userkey, String userid, String terminalid, int confirmstate) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.confirmstate = confirmstate;
    }
}
