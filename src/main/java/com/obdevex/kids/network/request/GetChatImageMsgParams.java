/*
 * Fields of one getchatimagemsg request for the given user and watch, plus an apiUsername passed
 * through unchanged.
 */
package com.obdevex.kids.network.request;

/**
 * 远程拍照
 */
public class GetChatImageMsgParams {
    private String cmd = "getchatimagemsg";
    private String channel;
    private String userkey;
    private String userid;
    private String terminalid;
    private String apiUsername;

    public GetChatImageMsgParams(String userkey,String userid,String terminalid,String apiUsername){
        channel = "颐养通";
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.apiUsername = apiUsername;
    }
}
