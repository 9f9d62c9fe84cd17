/*
 * Holds the step-contest reply: a state, a text template and the ranking in gameinfoList. For
 * example, "eqcgamea: eqcgameb steps, No. eqcgamec" becomes "Kid: 8000 steps, No. 2".
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class QueryGameBSResult {
    public int code;
    public Result result;

    public static class Result {
        /** 0 未参加，1 比赛中，2 已结束 */
        public int state;
        /** 文案，eqcgamea/eqcgameb/eqcgamec 替换为名字、步数、名次 */
        public String content;
        public String url;
        public List<GameInfo> gameinfoList;
    }

    public static class GameInfo {
        /** 1 本人 */
        public int ifoneself;
        public String name;
        public int countstep;
        public int order;
    }
}
