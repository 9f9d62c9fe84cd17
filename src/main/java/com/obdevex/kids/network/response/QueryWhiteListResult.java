package com.obdevex.kids.network.response;

import java.util.List;

public class QueryWhiteListResult {
    public int code;
    public Result result;

    public static class Result {
        /** How many more numbers the white list takes. */
        public int surplus;
        public List<Data> list;
    }

    /** One number: category 1 admin, 2 backup admin (guardians, careuserid), 3 relative, 4 friend (phoneid). */
    public static class Data {
        public int category;
        public String relation, phonenumber, phoneid, careuserid;
    }
}
