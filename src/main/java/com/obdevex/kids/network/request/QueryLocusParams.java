/*
 * Holds a track request for one terminal over the span from begintime to endtime. Both bounds and
 * type are stored as plain strings, unparsed and unchecked, so their format is whatever the caller
 * passes.
 */
package com.obdevex.kids.network.request;

/**
 * 查询某天的轨迹
 */
public class QueryLocusParams {
    private String cmd = "querylocus";
    private String channel;
    private String userkey;
    private String terminalid;
    private String begintime;
    private String endtime;
    private String type;

    public QueryLocusParams(String userkey,String terminalid,String begintime,String endtime,String type){
        channel = "颐养通";
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.begintime = begintime;
        this.endtime = endtime;
        this.type = type;
    }
}
