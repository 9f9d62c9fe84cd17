/*
 * Carries the heartratequery request: a fixed channel, userkey, terminalid and strdate. The date
 * is kept as the string the caller gives, without parsing or checking.
 */
package com.obdevex.kids.network.request;

/**
 * 心率查询
 */

public class HeartRateQueryParams {

    private String cmd = "heartratequery";

    private String channel;

    private String userkey;

    private String terminalid;

    private String strdate;

    public HeartRateQueryParams(String userkey,String terminalid,String strdate){
        channel = "颐养通";
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.strdate = strdate;
    }
}
