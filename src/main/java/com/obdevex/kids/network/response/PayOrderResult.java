/*
 * Holds a create-order reply.
 */
package com.obdevex.kids.network.response;

public class PayOrderResult {
    /**
     * Starts at -1, like BasicResult, so an unfilled reply does not read as success.
     */
    public int code = -1;
    public Result result;

    public static class Result {
        public String orderid;
        /** "1" paid */
        public String paystate;
    }
}
