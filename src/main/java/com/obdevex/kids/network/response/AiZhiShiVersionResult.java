/*
 * Holds the question-bank version reply: a status code and, in result, a version string with three
 * archive URLs.
 */
package com.obdevex.kids.network.response;

public class AiZhiShiVersionResult {
    public int code;
    public Result result;

    public static class Result {
        public String askversion;
        public String zipurl;
        public String zippictureurl;
        public String zipvoiceurl;
    }
}
