/*
 * Holds a whitelist query that takes key, user id and terminal id in that order; field
 * initializers set the command and channel.
 */
package com.obdevex.kids.network.request;

public class QueryWhiteListParams {

    private String cmd = "querywhitelist";
    private String channel = "颐养通";
    private String userkey;
    private String userid;
    private String terminalid;

    public QueryWhiteListParams(String userkey, String userid, String terminalid) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
