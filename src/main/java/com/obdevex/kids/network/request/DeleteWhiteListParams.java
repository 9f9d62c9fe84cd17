/*
 * Fields of one deletewhitelist request, which names the whitelist entry to remove by phoneid for
 * the given user and watch.
 */
package com.obdevex.kids.network.request;

public class DeleteWhiteListParams {

    private String cmd = "deletewhitelist";
    private String channel = "颐养通";
    private String userkey;
    private String userid;
    private String terminalid;
    private String phoneid;

    public DeleteWhiteListParams(String userkey, String userid, String terminalid, String phoneid) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.phoneid = phoneid;
    }
}
