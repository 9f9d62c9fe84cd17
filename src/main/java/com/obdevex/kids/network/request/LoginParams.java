/*
 * Carries the login request: a fixed channel with username, userpwd and country exactly as passed
 * to the constructor.
 */
package com.obdevex.kids.network.request;

/**
 * 登录请求参数
 */

public class LoginParams {

    private String cmd = "login";

    private String channel;

    private String username;

    private String userpwd;

    private String country;

    public LoginParams(String username, String userpwd,String country) {
        channel = "颐养通";
        this.username = username;
        this.userpwd = userpwd;
        this.country = country;
    }

}
