/*
 * Carries the loginother request. cmd and channel are private and fixed, while nickname, unnid and
 * registtype are public, with registtype kept as an int.
 */
package com.obdevex.kids.network.request;

/**
 * 第三方登录
 */

public class LoginOtherParams {

    private String cmd = "loginother";

    private String channel;

    public String nickname;

    public String unnid;

    public int registtype;

    public LoginOtherParams(String nickname, String unnid, int registtype) {
        this.channel = "颐养通";
        this.nickname = nickname;
        this.unnid = unnid;
        this.registtype = registtype;
    }

}
