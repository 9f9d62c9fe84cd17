/*
 * Fields of one addgrowupdiaryhandler request. cmd and channel are fixed; the user, watch and
 * diary text come from the constructor.
 */
package com.obdevex.kids.network.request;

public class AddGrowupDiaryParams {

    private String cmd = "addgrowupdiaryhandler";
    private String channel = "颐养通";
    private String userkey;
    private String terminalid;
    private String userid;
    private String content;

    /**
     * The argument order is userkey, terminalid, userid, content, with terminalid before userid,
     * unlike most requests here.
     */
    public AddGrowupDiaryParams(String userkey, String terminalid, String userid, String content) {
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.userid = userid;
        this.content = content;
    }
}
