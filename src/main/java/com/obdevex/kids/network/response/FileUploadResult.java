/*
 * Holds an upload reply: a status code and two stored-file URLs.
 */
package com.obdevex.kids.network.response;

public class FileUploadResult {
    public int code;
    public Result result;

    public static class Result {
        public String syspathurl;
        public String narrowpathurl;
    }
}
