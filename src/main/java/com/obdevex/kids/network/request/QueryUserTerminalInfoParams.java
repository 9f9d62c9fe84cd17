/*
 * Holds a profile request for several terminals at once: userterminalids is one comma-joined
 * string, so "t1,t2" asks about two terminals.
 */
package com.obdevex.kids.network.request;

/**
 * 终端资料，userterminalids以逗号分隔
 */
public class QueryUserTerminalInfoParams {
    private String cmd = "queryuserterminalinfo";
    private String channel;
    private String userkey;
    private String userterminalids;

    public QueryUserTerminalInfoParams(String userkey,String userterminalids){
        channel = "颐养通";
        this.userkey = userkey;
        this.userterminalids = userterminalids;
    }
}
