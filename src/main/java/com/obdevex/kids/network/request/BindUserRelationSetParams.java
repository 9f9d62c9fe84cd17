/*
 * Carries the binduserrelationset request with a fixed channel. Compared with
 * BindUserRelationParams it has userid and userkey in place of nickname and registtype. The phone
 * argument is stored in username.
 */
package com.obdevex.kids.network.request;

public class BindUserRelationSetParams {
    private String cmd = "binduserrelationset";
    private String channel;
    private String userid;
    private String userkey;
    private String unnid;
    private String country;
    private String username;
    private String userpwd;

    public BindUserRelationSetParams(String userid,String userkey,String unnid,String country,String phone,String userpwd){
        channel = "颐养通";
        this.userid = userid;
        this.userkey = userkey;
        this.unnid = unnid;
        this.country = country;
        this.username = phone;
        this.userpwd = userpwd;
    }

}
