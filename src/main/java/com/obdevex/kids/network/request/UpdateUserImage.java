/*
 * Holds a user avatar update whose two URL fields match FileUploadResult.Result; the constructor
 * takes user id before key.
 */
package com.obdevex.kids.network.request;

/**
 * 更新用户头像地址
 */
public class UpdateUserImage {
    private String cmd = "updateuserimage";
    private String channel;
    private String userid;
    private String userkey;
    private String syspathurl;
    private String narrowpathurl;

    public UpdateUserImage(String userid,String userkey,String syspathurl,String narrowpathurl){
        channel = "颐养通";
        this.userid = userid;
        this.userkey = userkey;
        this.syspathurl = syspathurl;
        this.narrowpathurl = narrowpathurl;
    }
}
