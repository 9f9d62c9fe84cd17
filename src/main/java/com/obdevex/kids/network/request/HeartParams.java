/*
 * Fields of one heart request; apart from cmd and channel, only the user's key and id are sent.
 */
package com.obdevex.kids.network.request;

/**
 * 主动定位连接的心跳
 */
public class HeartParams {
    private String cmd = "heart";
    private String channel;
    private String userkey;
    private String userid;

    public HeartParams(String userkey,String userid){
        channel = "颐养通";
        this.userkey = userkey;
        this.userid = userid;
    }
}
