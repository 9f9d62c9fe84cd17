/*
 * Holds channel settings; spareone is compared as a string and showfifthhads as an int.
 */
package com.obdevex.kids.network.response;

public class QueryChannelConfigResult {
    public int code;
    public Result result;

    public static class Result {
        /** "1" 不显示福利 */
        public String spareone;
        /** 1 显示广告 */
        public int showfifthhads;
    }
}
