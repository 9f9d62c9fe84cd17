/*
 * Holds unread counts, one MessageCount per terminal id in terminallist.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class GetPushNotificationResult {
    public int code;
    public Result result;

    public static class Result {
        public List<MessageCount> terminallist;
    }

    /**
     * The four counters are separate ints, so a total for one terminal needs them summed.
     */
    public static class MessageCount {
        public String terminalid;
        public int usercount;
        public int terminalcount;
        public int imgcount;
        public int chatcount;
    }
}
