/*
 * Carries the binduserrelation request with a fixed channel. The constructor's phone argument is
 * stored as username, and registtype is turned into its decimal string, so 2 becomes "2".
 */
package com.obdevex.kids.network.request;

public class BindUserRelationParams {

    private String cmd = "binduserrelation";
    private String channel;
    private String nickname;

    private String unnid;
    private String registtype;
    private String country;
    private String username;
    private String userpwd;

    public BindUserRelationParams(String nickname,String unnid,int registtype,String country,String phone,String userpwd){
        channel = "颐养通";
        this.nickname = nickname;
        this.unnid = unnid;
        this.registtype = String.valueOf(registtype);
        this.country = country;
        this.username = phone;
        this.userpwd = userpwd;
    }

}
