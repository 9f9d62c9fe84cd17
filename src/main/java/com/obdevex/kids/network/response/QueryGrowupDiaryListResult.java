/*
 * Holds growth-diary entries, each a text template with its time.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class QueryGrowupDiaryListResult {
    public int code;
    public List<Result> result;

    public static class Result {
        /** eqcname 替换为手表名字 */
        public String content;
        /** yyyy-MM-dd HH:mm:ss */
        public String addtime;
    }
}
