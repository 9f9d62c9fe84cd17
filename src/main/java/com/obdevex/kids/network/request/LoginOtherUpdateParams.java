/*
 * Carries the loginotherupdate request with a fixed channel, nickname, unnid, country and phone.
 * registtype is stored as its decimal string, so 3 becomes "3", whereas LoginOtherParams keeps the
 * int.
 */
package com.obdevex.kids.network.request;

public class LoginOtherUpdateParams {

    private String cmd = "loginotherupdate";
    private String channel;
    private String nickname;
    private String unnid;
    private String registtype;
    private String country;
    //绑定验证码的手机号码
    private String phone;

    public LoginOtherUpdateParams(String nickname, String unnid, int registtype, String country, String phone) {
        channel = "颐养通";
        this.nickname = nickname;
        this.unnid = unnid;
        this.registtype = String.valueOf(registtype);
        this.country = country;
        this.phone = phone;
    }
}
