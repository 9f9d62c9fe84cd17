/*
 * Holds a daily-step request for one terminal between begintime and endtime; the constructor takes
 * key, terminal id and then the two string bounds, stored as given.
 */
package com.obdevex.kids.network.request;

/**
 * 查询每日步数
 */
public class QueryStepDayListParams {
    private String cmd = "querystepdaylist";
    private String channel;
    private String userkey;
    private String terminalid;
    private String begintime;
    private String endtime;

    public QueryStepDayListParams(String userkey,String terminalid,String begintime,String endtime){
        channel = "颐养通";
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.begintime = begintime;
        this.endtime = endtime;
    }
}
