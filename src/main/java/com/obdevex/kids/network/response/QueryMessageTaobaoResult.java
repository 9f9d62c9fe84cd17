/*
 * Holds pulled messages in two lists, notify and passthrough, and each Item keeps its payload as a
 * raw json string to be parsed separately.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class QueryMessageTaobaoResult {
    public int code;
    public Result result;

    public static class Result {
        public List<Item> notify;
        public List<Item> passthrough;
    }

    public static class Item {
        public String terminalid;
        public String time;
        public String id;
        public String imei;
        public String json;
    }
}
