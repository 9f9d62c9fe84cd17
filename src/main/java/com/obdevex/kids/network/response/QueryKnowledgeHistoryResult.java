/*
 * Holds question history, one Result per question list, with the asklistid that
 * QueryKnowledgeHistoryParams sends.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class QueryKnowledgeHistoryResult {
    public int code;
    public List<Result> result;

    public static class Result {
        public String asklistid;
        public String askdate;
        public String ctype;
        public String askinfo;
        /** 0 未完成 */
        public int completestate;
        public String picurl;
        public String vicurl;
    }
}
