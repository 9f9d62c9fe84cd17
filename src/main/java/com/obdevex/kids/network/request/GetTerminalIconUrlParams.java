/*
 * Fields of one getterminaliconurl request. It names the watch by userterminalid rather than
 * terminalid and carries no userid.
 */
package com.obdevex.kids.network.request;

/**
 * 终端头像地址
 */
public class GetTerminalIconUrlParams {
    private String cmd = "getterminaliconurl";
    private String channel;
    private String userkey;
    private String userterminalid;

    public GetTerminalIconUrlParams(String userkey,String userterminalid){
        channel = "颐养通";
        this.userkey = userkey;
        this.userterminalid = userterminalid;
    }
}
