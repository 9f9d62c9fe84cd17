/*
 * Fixed cmd, system, channel_id and channel values, plus userkey, userid, user_id and status from
 * the constructor.
 */
package com.obdevex.kids.network.request;

public class UpdatePushNotificationParams {

    private String cmd = "updatepushnotificationforgetui";
    private int system = 1;
    private String channel_id = "";
    private String channel = "颐养通_GETUI";
    private String userkey;
    private String userid;
    private String user_id;
    private int status;


    public UpdatePushNotificationParams(String userkey,String userid,String clientid,int status){
        this.userkey = userkey;
        this.userid = userid;
        // The clientid argument lands in user_id, not userid, so the two identifiers are held
        // under separate names.
        this.user_id = clientid;
        this.status = status;
    }
}
