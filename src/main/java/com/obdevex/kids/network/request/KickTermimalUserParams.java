/*
 * Carries the kickterminaluser request with a fixed channel and the username, userkey, userid and
 * terminalid passed in. careuserid and careuserkey are also set by the constructor but are public,
 * as in the seven-argument ChangeTerminalOwnerParams.
 */
package com.obdevex.kids.network.request;

/**
 * 主用户踢人
 */

public class KickTermimalUserParams {

    private String cmd = "kickterminaluser";

    private String channel;

    private String username;

    private String userkey;

    private String userid;

    private String terminalid;

    public String careuserid;
    public String careuserkey;

    public KickTermimalUserParams(String username, String userkey, String userid, String terminalid,
                                  String careuserid,String careuserkey) {
        channel = "颐养通";
        this.username = username;
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.careuserid = careuserid;
        this.careuserkey = careuserkey;
    }

}
