/*
 * Fields of one getgroupmessage request, made up of the user's key and id and the watch id; cmd
 * and channel are fixed.
 */
package com.obdevex.kids.network.request;

/**
 * 拉取群聊消息
 */
public class GetGroupMessageParams {
    private String cmd = "getgroupmessage";
    private String channel;
    private String userkey;
    private String userid;
    private String terminalid;

    public GetGroupMessageParams(String userkey,String userid,String terminalid){
        channel = "颐养通";
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }
}
