/*
 * Carries the getvalidcodeforreset request: a fixed channel plus phone and country.
 * GetValidCodeParams has the same fields under another cmd.
 */
package com.obdevex.kids.network.request;

/**
 * 找回密码获取验证码
 */

public class GetValidCodeForResetParams {

    private String cmd = "getvalidcodeforreset";

    private String channel;

    private String phone;

    private String country;

    public GetValidCodeForResetParams(String phone, String country){
        channel = "颐养通";
        this.phone = phone;
        this.country = country;
    }

}
