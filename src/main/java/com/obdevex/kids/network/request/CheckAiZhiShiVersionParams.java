/*
 * Carries the askversion request: a fixed channel plus the userid and userkey passed in.
 */
package com.obdevex.kids.network.request;

/**
 * 获取爱知识版本
 */

public class CheckAiZhiShiVersionParams {

    private String cmd = "askversion";

    private String channel;

    private String userid;

    private String userkey;

    public CheckAiZhiShiVersionParams(String userid,String userkey){
        channel = "颐养通";
        this.userid = userid;
        this.userkey = userkey;
    }

}
