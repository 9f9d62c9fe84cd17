/*
 * Holds the banner list, one Data per banner with its image URL and link.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class QueryBannerListResult {
    public int code;
    public List<Data> result;

    public static class Data {
        public String bannerpicurl;
        public String bannerurl;
    }
}
