/*
 * Carries the deleteaskuserterminal request: a fixed channel, userid, userkey, terminalid and an
 * int type. Apart from cmd, these fields are package-private rather than private.
 */
package com.obdevex.kids.network.request;

/**
 * 清除黑板的数据
 */

public class ClearAiZhiShiBlackboardDataParam {

    private String cmd = "deleteaskuserterminal";

    String channel;

    String userid;

    String userkey;

    String terminalid;

    int type;

    public ClearAiZhiShiBlackboardDataParam(String userid, String userkey, String terminalid,int type){
        channel = "颐养通";
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.type = type;
    }
}
