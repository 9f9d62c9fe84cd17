/*
 * Holds do-not-disturb periods, each with an id, begin and end times, a week value and an open
 * flag.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class QueryDistrubResult {
    public int code;
    public List<Data> result;

    public static class Data {
        public String disturbid, begintime, endtime;
        public int week, isopen;
    }
}
