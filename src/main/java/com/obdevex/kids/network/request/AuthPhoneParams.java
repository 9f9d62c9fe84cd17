/*
 * Carries the authphone request: a fixed channel plus the userkey, userid, phone, imei, int ispass
 * and logid supplied at construction, each set once.
 */
package com.obdevex.kids.network.request;

public class AuthPhoneParams {

    private String cmd = "authphone";

    private String channel;

    private String userkey;

    private String userid;

    private String phone;

    private String imei;

    private int ispass;

    private String logid;

    public AuthPhoneParams(String userkey, String userid, String phone, String imei, int ispass, String logid){
        channel = "颐养通";
        this.userkey = userkey;
        this.userid = userid;
        this.phone = phone;
        this.imei = imei;
        this.ispass = ispass;
        this.logid = logid;
    }

}
