/*
 * Fixed cmd and channel plus userkey, userid, username, userpwd and newpwd, stored exactly as
 * passed; nothing here compares the two passwords.
 */
package com.obdevex.kids.network.request;

public class UpdateUserParams {

    private String cmd = "updateuser";
    private String channel = "颐养通";
    private String userkey;
    private String userid;
    private String username;
    private String userpwd;
    private String newpwd;

    public UpdateUserParams(String userkey,String userid,String username,String userpwd,String newpwd){
            this.userkey = userkey;
            this.userid = userid;
            this.username = username;
            this.userpwd = userpwd;
            this.newpwd = newpwd;
    }

}
