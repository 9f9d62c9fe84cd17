/*
 * Carries the getvalidcode request: a fixed channel plus the phone and country passed in.
 */
package com.obdevex.kids.network.request;

/**
 * 获取验证码-注册
 */

public class GetValidCodeParams {

    private String cmd = "getvalidcode";

    private String channel;

    private String phone;

    private String country;

    public GetValidCodeParams(String phone, String country){
        channel = "颐养通";
        this.phone = phone;
        this.country = country;
    }

}
