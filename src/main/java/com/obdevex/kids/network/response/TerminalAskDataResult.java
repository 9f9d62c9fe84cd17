/*
 * Reply with a status code, current and total counts, and a reward string.
 */
package com.obdevex.kids.network.response;

public class TerminalAskDataResult {
    public int code;
    public Result result;

    public static class Result {
        public int currentnum;
        public int totalnum;
        public String reward;
    }
}
