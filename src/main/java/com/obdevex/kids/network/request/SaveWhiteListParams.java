/*
 * Fixed cmd and channel plus userkey, userid, terminalid and a nested Phone object built in the
 * constructor.
 */
package com.obdevex.kids.network.request;

public class SaveWhiteListParams {

    private String cmd = "savewhitelist";
    private String channel = "颐养通";
    private String userkey;
    private String userid;
    private String terminalid;
    private Phone phone;

    public SaveWhiteListParams(String userkey,String userid,String terminalid,String phonenumber,String phonename){
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        // A new Phone is made per instance; the arguments come number first, name second, while
        // the assignments below set name first.
        this.phone = new Phone();
        this.phone.phonename = phonename;
        this.phone.phonenumber = phonenumber;
    }

}
