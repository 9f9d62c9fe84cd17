/*
 * Holds the group-message reply as a list of Voice entries, each with its sender, id and file
 * type. longadddatetime is a string of milliseconds, so it needs Long.parseLong before any time
 * arithmetic.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class GetGroupMessageResult {
    public int code;
    public Result result;

    public static class Result {
        public List<Voice> voiceGroupList;
    }

    public static class Voice {
        /** 1 群成员（openuserid）发出 */
        public int upType;
        public String openuserid;
        /** 毫秒数 */
        public String longadddatetime;
        public String msgid;
        /** 1 语音，2 图片 */
        public int fileType;
    }
}
