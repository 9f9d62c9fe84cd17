/*
 * Fixed cmd and channel plus userkey, terminalid and an optional userid; the two constructors
 * differ only in whether userid is set.
 */
package com.obdevex.kids.network.request;

public class QueryGrowupDiaryListParams {

    private String cmd = "querygrowupdiarylisthandler";
    private String channel = "颐养通";
    private String userkey;
    private String terminalid;
    private String userid;

    /**
     * Leaves userid null, so callers that need it must use the three-argument constructor.
     */
    public QueryGrowupDiaryListParams(String userkey,String terminalid){
        this.userkey = userkey;
        this.terminalid = terminalid;
    }

    public QueryGrowupDiaryListParams(String userkey,String terminalid,String userid){
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.userid = userid;
    }

}
