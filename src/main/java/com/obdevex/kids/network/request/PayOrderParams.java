/*
 * Holds a create-order request; the constructor stores all six arguments as given, with no checks,
 * beside the fixed command and channel.
 */
package com.obdevex.kids.network.request;

/**
 * 创建支付订单 (paytype "alipay" / "wxpay")
 */
public class PayOrderParams {
    private String cmd = "createpayorder";
    private String channel = "颐养通";
    private String userkey;
    private String userid;
    private String terminalid;
    private String productpayid;
    private String publicpwd;
    /**
     * Any string is accepted and passed through unchanged.
     */
    private String paytype;

    public PayOrderParams(String userkey, String userid, String terminalid, String productpayid, String publicpwd, String paytype) {
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.productpayid = productpayid;
        this.publicpwd = publicpwd;
        this.paytype = paytype;
    }
}
