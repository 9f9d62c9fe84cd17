/*
 * Carries the forgetpass request: a fixed channel plus the phone and country passed to the
 * constructor.
 */
package com.obdevex.kids.network.request;

/**
 * 忘记密码
 */

public class ForgetPassParams {

    private String cmd = "forgetpass";

    private String channel;

    private String phone;

    private String country;

    public ForgetPassParams(String phone, String country) {
        this.channel = "颐养通";
        this.phone = phone;
        this.country = country;
    }

}
