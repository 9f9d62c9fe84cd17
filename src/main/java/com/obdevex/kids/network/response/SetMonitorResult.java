/*
 * Reply to a set-monitor request: status code, power-off flag and state.
 */
package com.obdevex.kids.network.response;

public class SetMonitorResult {
    public int code;
    public Result result;

    public static class Result {
        public boolean isPowerOff;
        public int state;
    }
}
