/*
 * Holds a user-event pull request with key, user id and terminal id in that constructor order,
 * beside the fixed command and channel.
 */
package com.obdevex.kids.network.request;

/**
 * 拉取用户事件（授权、关注申请、换主、踢出）
 */
public class UserReadParams {
    private String cmd = "userread";
    private String channel;
    private String userkey;
    private String userid;
    private String terminalid;

    public UserReadParams(String userkey,String userid,String terminalid){
        channel = "颐养通";
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
