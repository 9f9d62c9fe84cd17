/*
 * Holds the current question; askinfo packs several bracketed fields into one string that the
 * caller must split.
 */
package com.obdevex.kids.network.response;

public class QueryKnowledgeResult {
    public int code;
    public Result result;

    public static class Result {
        public String asklistid;
        public String ctype;
        /** [题目][答案][图片或声音]... */
        public String askinfo;
        public String picurl;
    }
}
