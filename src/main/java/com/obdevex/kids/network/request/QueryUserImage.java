/*
 * Holds a user-avatar query keyed by user id, then key, with no terminal id.
 */
package com.obdevex.kids.network.request;

/**
 * 用户头像地址
 */
public class QueryUserImage {
    private String cmd = "queryuserimage";
    private String channel;
    private String userid;
    private String userkey;

    public QueryUserImage(String userid,String userkey){
        channel = "颐养通";
        this.userid = userid;
        this.userkey = userkey;
    }
}
