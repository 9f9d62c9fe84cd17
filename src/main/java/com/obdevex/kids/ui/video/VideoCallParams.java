/*
 * Request parameters holding fixed cmd and channel values plus the user key, user id and terminal
 * id given to the constructor.
 */
package com.obdevex.kids.ui.video;

public class VideoCallParams {
    private String cmd = "videojufengloginhandler";

    private String channel = "颐养通";

    private String userkey;

    private String userid;

    private String terminalid;

    public VideoCallParams(String userkey, String userid, String terminalid) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
