/*
 * Holds a third-party login reply with the session's user id and key, together with phone fields
 * and an account-type marker.
 */
package com.obdevex.kids.network.response;

public class LoginOtherResult {
    public int code;
    public Result result;

    public static class Result {
        public String phone;
        public String userid;
        public String userkey;
        /** "1" 已绑定手机账号 */
        public String type;
        public String phonea;
        public String areacode;
        public String username;
        public String products;
        public String videouserid;
    }
}
