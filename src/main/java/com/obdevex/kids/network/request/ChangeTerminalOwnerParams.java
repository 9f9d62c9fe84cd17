/*
 * Carries the changeterminalowner request with a fixed channel. The five-argument constructor
 * leaves careuserid and careuserkey null, while the seven-argument one fills them too. Both of
 * those fields are public, so callers may also set them after construction.
 */
package com.obdevex.kids.network.request;

/**
 * 更换设备主账号
 */

public class ChangeTerminalOwnerParams {

    private String cmd = "changeterminalowner";

    private String channel;

    private String imei;

    private String username;

    private String userkey;

    private String userid;

    private String terminalid;

    /**主账号id*/
    public String careuserid;
    /**主账号使用key*/
    public String careuserkey;

    public ChangeTerminalOwnerParams(String userkey, String userid, String terminalid, String imei,String username){
        channel = "颐养通";
        this.imei = imei;
        this.username = username;
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
    }

    /**
     * The arguments follow the shorter constructor's order, with the two care values appended.
     */
    public ChangeTerminalOwnerParams(String userkey, String userid, String terminalid, String imei,String username,
                                     String careuserid,String careuserkey){
        channel = "颐养通";
        this.imei = imei;
        this.username = username;
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.careuserid = careuserid;
        this.careuserkey = careuserkey;
    }

}
