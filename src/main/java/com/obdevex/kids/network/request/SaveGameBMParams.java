/*
 * Fixed cmd, channel and a constant gameid string, plus userkey, userid and terminalid from the
 * constructor; every instance carries the same gameid.
 */
package com.obdevex.kids.network.request;

public class SaveGameBMParams {

    private String cmd = "savegamebmhandler";
    private String gameid = "1001";
    private String channel = "颐养通";
    private String userkey;
    private String userid;
    private String terminalid;

    public SaveGameBMParams(String userkey,String userid,String terminalid){
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }

}
