/*
 * Fixed cmd and channel plus six constructor arguments stored unchanged: userkey, disturbid,
 * begintime, endtime and ints week and isopen; no check orders the times or bounds the ints.
 */
package com.obdevex.kids.network.request;

public class UpdateDistrubParams {

    private String cmd = "disturbupdatehandler";
    private String channel = "颐养通";
    private String userkey;
    private String disturbid;
    private String begintime;
    private String endtime;
    private int week;
    private int isopen;

    public UpdateDistrubParams(String userkey,String disturbid,String begintime,String endtime,int week,int isopen){
        this.userkey = userkey;
        this.disturbid = disturbid;
        this.begintime = begintime;
        this.endtime = endtime;
        this.week = week;
        this.isopen = isopen;
    }

}
