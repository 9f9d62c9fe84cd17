/*
 * Carries a fixed command string and channel value plus four caller-supplied identifiers. The
 * constructor stores each argument as given, without checks, so nulls pass through.
 */
package com.obdevex.kids.network.request;

public class OscardPicturesParams {

    private String cmd = "productpicpayquery";
    private String channel = "颐养通";
    private String userkey;
    private String userid;
    private String terminalid;
    private String productpayid;

    public OscardPicturesParams(String userkey,String userid,String terminalid,String productpayid){
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.productpayid = productpayid;
    }

}
