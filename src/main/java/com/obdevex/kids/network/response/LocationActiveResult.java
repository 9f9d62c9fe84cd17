/*
 * Holds an active-locate reply; content reuses LocationResult.Data, so a finished fix has the same
 * shape as a latest-location reply.
 */
package com.obdevex.kids.network.response;

public class LocationActiveResult {
    public int code;
    public Result result;

    public static class Result {
        /** 0、1 定位完成；2 手表在线，定位中；3、4、5 关机或不可达 */
        public int state;
        public LocationResult.Data content;
        public boolean isPowerOff;
        public boolean isOnLine;
    }
}
