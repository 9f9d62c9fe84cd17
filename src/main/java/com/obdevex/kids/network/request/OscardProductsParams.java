/*
 * Same shape as OscardPicturesParams minus productpayid: fixed cmd and channel, and three
 * identifiers copied from the constructor without validation.
 */
package com.obdevex.kids.network.request;

public class OscardProductsParams {

    private String cmd = "productpayquery";
    private String channel = "颐养通";
    private String userkey;
    private String userid;
    private String terminalid;

    public OscardProductsParams(String userkey,String userid,String terminalid){
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }

}
