/*
 * Fixed cmd and channel plus username, userpwd, validcode and country, copied as given; no hashing
 * or checking happens here, so the password is held as passed.
 */
package com.obdevex.kids.network.request;

public class RegisterParams {
    private String cmd = "register";
    private String channel = "颐养通";
    private String username;
    private String userpwd;
    private String validcode;
    private String country;

    public RegisterParams(String username,String userpwd, String validcode, String country){
        this.username = username;
        this.userpwd = userpwd;
        this.validcode = validcode;
        this.country = country;
    }

}
