/*
 * Plain data holder: an int code and a nested result made of five public string fields.
 */
package com.obdevex.kids.ui.video;

public class VideoCallInfoResult {
    public int code;
    public Result result;

    public static class Result {
        public String ifbuy, flag, productpayid, productname, money;
    }
}
