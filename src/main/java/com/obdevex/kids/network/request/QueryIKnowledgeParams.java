/*
 * Holds a current-question request; the constructor takes user id, then key, then terminal id, and
 * a swapped call still compiles.
 */
package com.obdevex.kids.network.request;

/**
 * 爱知识当前题目
 */
public class QueryIKnowledgeParams {
    private String cmd = "queryiknowledgehandler";
    private String channel;
    private String userid;
    private String userkey;
    private String terminalid;

    public QueryIKnowledgeParams(String userid,String userkey,String terminalid){
        channel = "颐养通";
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
    }
}
