/*
 * Carries the heartratemodeupdate request: a fixed channel, userkey and terminalid plus btime,
 * etime, mode and heartrateopen. All four settings are taken and stored as strings, so any
 * formatting of times or flags falls to the caller.
 */
package com.obdevex.kids.network.request;

/**
 * 心率更新
 */

public class HeartRateModeUpdateParams {

    private String cmd = "heartratemodeupdate";

    private String channel;

    private String userkey;

    private String terminalid;

    private String btime;

    private String etime;

    private String mode;

    private String heartrateopen;

    public HeartRateModeUpdateParams(String userkey,String terminalid,String btime,String etime
            ,String mode,String heartrateopen){
        channel = "颐养通";
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.btime = btime;
        this.etime = etime;
        this.mode = mode;
        this.heartrateopen = heartrateopen;
    }
}
