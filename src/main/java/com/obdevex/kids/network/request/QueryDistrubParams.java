/*
 * Fixed cmd and channel plus userkey and terminalid, both copied from the constructor; unlike
 * QueryUserDistrubParams it carries no userid.
 */
package com.obdevex.kids.network.request;

public class QueryDistrubParams {

    private String cmd = "disturbqueryhandler";
    private String channel = "颐养通";
    private String userkey;
    private String terminalid;

    public QueryDistrubParams(String userkey,String terminalid){
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

}
