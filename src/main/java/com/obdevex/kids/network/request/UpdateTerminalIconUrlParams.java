/*
 * Holds a terminal avatar update for the terminal named by userterminalid. Its two URL fields have
 * the same names as those in FileUploadResult.Result, so an upload's result can be passed straight
 * in.
 */
package com.obdevex.kids.network.request;

/**
 * 更新终端头像地址
 */
public class UpdateTerminalIconUrlParams {
    private String cmd = "updateterminaliconurl";
    private String channel;
    private String userkey;
    private String userterminalid;
    private String syspathurl;
    private String narrowpathurl;

    public UpdateTerminalIconUrlParams(String userkey,String userterminalid,String syspathurl,String narrowpathurl){
        channel = "颐养通";
        this.userkey = userkey;
        this.userterminalid = userterminalid;
        this.syspathurl = syspathurl;
        this.narrowpathurl = narrowpathurl;
    }
}
