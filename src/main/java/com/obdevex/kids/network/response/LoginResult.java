/*
 * Holds a login reply; userid and userkey in result are the same key and id that the request
 * classes take.
 */
package com.obdevex.kids.network.response;

public class LoginResult {
    public int code;
    public Result result;

    public static class Result {
        public String userid;
        public String userkey;
        public String nickname;
        public String username;
        public String products;
        public String videouserid;
    }
}
