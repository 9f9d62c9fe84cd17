/*
 * Reply holding a status code and the user's narrow image URL.
 */
package com.obdevex.kids.network.response;

public class QueryUserImageResult {
    public int code;
    public Result result;

    public static class Result {
        public String narrowimageurl;
    }
}
