/*
 * Fields of one getpushnotification request. Only the user's key and id are sent; no terminal is
 * named.
 */
package com.obdevex.kids.network.request;

/**
 * 查询各终端未读消息数
 */
public class GetPushNotificationParams {
    private String cmd = "getpushnotification";
    private String channel;
    private String userkey;
    private String userid;

    public GetPushNotificationParams(String userkey,String userid){
        channel = "颐养通";
        this.userkey = userkey;
        this.userid = userid;
    }
}
