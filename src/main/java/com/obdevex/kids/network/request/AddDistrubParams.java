/*
 * Holds the fields of the disturbsavehandler request: a fixed channel plus the userkey,
 * terminalid, begintime, endtime, week and isopen given to the constructor. week and isopen stay
 * ints, while the times are kept as strings.
 */
package com.obdevex.kids.network.request;

/**
 * 添加免打扰
 */

public class AddDistrubParams {

    private String cmd = "disturbsavehandler";

    private String channel;

    private String userkey;

    private String terminalid;

    private String begintime;

    private String endtime;

    private int week;

    private int isopen;

    public AddDistrubParams(String userkey, String terminalid, String begintime, String endtime,int week, int isopen){
        channel = "颐养通";
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.begintime = begintime;
        this.endtime = endtime;
        this.week = week;
        this.isopen = isopen;
    }

}
