/*
 * Holds a heart-rate setting reply in which all four values arrive as strings.
 */
package com.obdevex.kids.network.response;

public class HeartRateModeResult {
    public int code;
    public Result result;

    public static class Result {
        public String btime, etime, mode, heartrateopen;
    }
}
