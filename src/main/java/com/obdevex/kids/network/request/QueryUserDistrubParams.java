/*
 * Fixed cmd and channel plus userid, userkey and terminalid in that constructor order;
 * UpdateUserDistrubParams takes the same three plus isdisturb.
 */
package com.obdevex.kids.network.request;

public class QueryUserDistrubParams {

    private String cmd = "queryuserterminaldisturbhandler";
    private String channel = "颐养通";
    private String userid;
    private String userkey;
    private String terminalid;

    public QueryUserDistrubParams(String userid,String userkey,String terminalid){
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

}
