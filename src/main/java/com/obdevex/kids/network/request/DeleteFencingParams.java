/*
 * Fields of one deletefencing request, which names the fence to remove by fencingid for the given
 * user and watch.
 */
package com.obdevex.kids.network.request;

/**
 * 删除电子围栏
 */
public class DeleteFencingParams {
    private String cmd = "deletefencing";
    private String channel;
    private String userkey;
    private String userid;
    private String terminalid;
    private String fencingid;

    public DeleteFencingParams(String userkey,String userid,String terminalid,String fencingid){
        // channel is set here rather than at its declaration, with the same fixed value the other
        // requests in this package use.
        channel = "颐养通";
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.fencingid = fencingid;
    }
}
