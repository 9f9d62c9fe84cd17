/*
 * Holds copywriting entries, each with a type number, some text and a URL.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class QueryCopyWritingListResult {
    public int code;
    public List<Result> result;

    public static class Result {
        public int btype;
        public String content;
        public String url;
    }
}
