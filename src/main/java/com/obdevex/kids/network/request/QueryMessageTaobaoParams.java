/*
 * Holds a message-pull request keyed only by user id and key, with no terminal id, and user id
 * comes first in the constructor.
 */
package com.obdevex.kids.network.request;

/**
 * 拉取商城/运营消息
 */
public class QueryMessageTaobaoParams {
    private String cmd = "querymessagetaobao";
    private String channel;
    private String userid;
    private String userkey;

    public QueryMessageTaobaoParams(String userid,String userkey){
        channel = "颐养通";
        this.userid = userid;
        this.userkey = userkey;
    }
}
