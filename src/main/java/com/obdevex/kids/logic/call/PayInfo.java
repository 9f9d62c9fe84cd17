/*
 * Holds the id, display name and price text of a video-call product, all kept as strings exactly
 * as passed to the constructor.
 */
package com.obdevex.kids.logic.call;

/**
 * The video-call product to pay for.
 */
public class PayInfo {
    public String productpayid;
    public String productname;
    public String money;

    public PayInfo(String productpayid, String productname, String money) {
        this.productpayid = productpayid;
        this.productname = productname;
        this.money = money;
    }
}
