/*
 * Carries the disturbdeletehandler request: a fixed channel plus the userkey and disturbid passed
 * in.
 */
package com.obdevex.kids.network.request;

/**
 * 删除免打扰
 */

public class DeleteDistrubParams {

    private String cmd = "disturbdeletehandler";

    private String channel;

    private String userkey;

    private String disturbid;

    public DeleteDistrubParams(String userkey, String disturbid){
        channel = "颐养通";
        this.userkey = userkey;
        this.disturbid = disturbid;
    }

}
