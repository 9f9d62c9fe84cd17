/*
 * Holds a chat-pull request; its constructor takes user id before key, unlike
 * LocationActiveParams, and since both are strings a swapped call still compiles.
 */
package com.obdevex.kids.network.request;

/**
 * 拉取单聊消息
 */
public class QueryChatMsgParams {
    private String cmd = "querychatmsg";
    private String channel;
    private String userid;
    private String userkey;
    private String terminalid;

    public QueryChatMsgParams(String userid,String userkey,String terminalid){
        channel = "颐养通";
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
    }
}
