/*
 * Holds a product picture reply with a type name and a URL.
 */
package com.obdevex.kids.network.response;

public class QueryProductPictureResult {
    public int code;
    public Result result;

    public static class Result {
        public String typename;
        public String picurl;
    }
}
