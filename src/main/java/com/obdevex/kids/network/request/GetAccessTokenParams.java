/*
 * Carries the loginaccesstoken request. channel is fixed and areacode is always "86", while userid
 * and phone come from the caller.
 */
package com.obdevex.kids.network.request;

public class GetAccessTokenParams {

    private String cmd = "loginaccesstoken";
    private String channel;
    private String areacode;
    private String userid;
    private String phone;


    public GetAccessTokenParams(String userid,String phone){
        channel = "颐养通";
        areacode = "86";
        this.phone = phone;
        this.userid = userid;
    }

}
