/*
 * Fixed cmd and channel plus userkey, terminalid, username, relation, phone, careuserid and
 * careuserkey, all copied from the constructor. Four of these are public and the rest private, so
 * only username, relation, careuserid and careuserkey can be changed directly after construction.
 */
package com.obdevex.kids.network.request;

public class UpdateUserTerminalInfo2Params {

    private String cmd = "updateuserterminalinfo2";
    private String channel = "颐养通";
    private String userkey;
    private String terminalid;
    public String username;
    public String relation;
    private String phone;
    public String careuserid;
    public String careuserkey;

    public UpdateUserTerminalInfo2Params(String userkey,String terminalid,String username,String relation,String phone,String careuserid,String careuserkey){
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.username = username;
        this.relation = relation;
        this.phone = phone;
        this.careuserid = careuserid;
        this.careuserkey = careuserkey;
    }

}
