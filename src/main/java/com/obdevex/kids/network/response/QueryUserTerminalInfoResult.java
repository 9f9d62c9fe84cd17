/*
 * Reply holding a status code and a list of profile entries: name, relation, birthday, height,
 * weight, gender, and two phone numbers with area codes.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class QueryUserTerminalInfoResult {
    public int code;
    public List<Data> result;

    public static class Data {
        public String name;
        public String relation;
        public String birthday;
        public int height;
        public int weight;
        public int gender;
        public int mobiletype;
        public String mobile;
        public String mobile2;
        public String areacode;
        public String areacode2;
    }
}
