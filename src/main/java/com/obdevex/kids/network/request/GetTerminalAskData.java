/*
 * Carries the getaskuserterminal request: a fixed channel, userid, userkey, terminalid and int
 * type. It is laid out like ClearAiZhiShiBlackboardDataParam, with package-private fields.
 */
package com.obdevex.kids.network.request;

public class GetTerminalAskData {

    private String cmd = "getaskuserterminal";

    String channel;

    String userid;

    String userkey;

    String terminalid;

    int type;

    public GetTerminalAskData(String userid, String userkey, String terminalid,int type){
        channel = "颐养通";
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.type = type;
    }
}
