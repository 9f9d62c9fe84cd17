/*
 * Fixed cmd and channel plus userid, userkey, terminalid and an int isdisturb, copied unchanged;
 * the same three identifiers as QueryUserDistrubParams, in the same order.
 */
package com.obdevex.kids.network.request;

public class UpdateUserDistrubParams {

    private String cmd = "updateuserterminaldisturbhandler";
    private String channel = "颐养通";
    private String userid;
    private String userkey;
    private String terminalid;
    private int isdisturb;

    public UpdateUserDistrubParams(String userid,String userkey,String terminalid,int isdisturb){
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.isdisturb = isdisturb;
    }

}
