/*
 * Same fields as SaveWhiteListParams plus phoneid, which is passed in last and stored alongside
 * the number and name.
 */
package com.obdevex.kids.network.request;

public class UpdateWhiteListParams {
    private String cmd = "updatewhitelist";
    private String channel = "颐养通";
    private String userkey;
    private String userid;
    private String terminalid;
    private Phone phone;
    private String phoneid;

    public UpdateWhiteListParams(String userkey,String userid,String terminalid,String phonenumber,String phonename,String phoneid){
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        // As in SaveWhiteListParams, a fresh Phone is built per instance, with the number argument
        // before the name.
        this.phone = new Phone();
        this.phone.phonename = phonename;
        this.phone.phonenumber = phonenumber;
        this.phoneid = phoneid;
    }

}
