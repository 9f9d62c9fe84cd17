/*
 * Fixed cmd and channel plus userid, userkey and terminalid; the constructor takes userid first,
 * unlike OscardProductsParams, so callers must match this order.
 */
package com.obdevex.kids.network.request;

public class QueryProductPictureParams {

    private String cmd = "productpicnewqueryhandler";
    private String channel = "颐养通";
    private String userid;
    private String userkey;
    private String terminalid;

    public QueryProductPictureParams(String userid,String userkey,String terminalid){
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

}
