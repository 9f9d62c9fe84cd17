/*
 * Carries the productpicpaydown request: a fixed channel with the userkey, userid, terminalid,
 * productpayid and orderid given at construction.
 */
package com.obdevex.kids.network.request;

/**
 * 设备上传截图
 */

public class OscardPictureDownParams {
    /**
     * orderid : 订单编号
     */

    private String cmd = "productpicpaydown";

    private String channel;

    private String userkey;

    private String userid;

    private String terminalid;

    private String productpayid;

    private String orderid;

    public OscardPictureDownParams(String userkey, String userid, String terminalid, String productpayid,String orderid){
        channel = "颐养通";
        this.userkey = userkey;
        this.userid = userid;
        this.terminalid = terminalid;
        this.productpayid = productpayid;
        // A null orderid becomes an empty string, so this field is never null; the other arguments
        // are stored as given.
        this.orderid = orderid == null ? "" : orderid ;
    }

}
