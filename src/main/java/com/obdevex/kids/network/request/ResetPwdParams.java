/*
 * Same four fields and constructor order as RegisterParams, differing only in the cmd value;
 * arguments are stored unchanged, including the password string.
 */
package com.obdevex.kids.network.request;

public class ResetPwdParams {

    private String cmd = "resetpwd";
    private String channel = "颐养通";
    private String username;
    private String userpwd;
    private String validcode;
    private String country;

    public ResetPwdParams(String username,String userpwd, String validcode, String country){
        this.username = username;
        this.userpwd = userpwd;
        this.validcode = validcode;
        this.country = country;
    }

}
