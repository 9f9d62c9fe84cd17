/*
 * Holds a question-history request with the same user id, key and terminal id order as
 * QueryIKnowledgeParams, plus an asklistid, a field QueryKnowledgeHistoryResult.Result also
 * carries.
 */
package com.obdevex.kids.network.request;

/**
 * 爱知识历史题目
 */
public class QueryKnowledgeHistoryParams {
    private String cmd = "queryiknowledgehistoryhandler";
    private String channel;
    private String userid;
    private String userkey;
    private String terminalid;
    private String asklistid;

    public QueryKnowledgeHistoryParams(String userid, String userkey, String terminalid, String asklistid) {
        channel = "颐养通";
        this.userid = userid;
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.asklistid = asklistid;
    }
}
