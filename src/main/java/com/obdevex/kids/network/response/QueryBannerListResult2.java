/*
 * Holds the grouped banner reply. Each Data is one group with an open flag and its own ordernum,
 * and it holds GuangGao items that carry their own ordernum and gtype.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class QueryBannerListResult2 {
    public int code;
    public List<Data> result;

    public static class Data {
        /** "1" 轮播图，"2" 阿里广告，"3" */
        public String gtype;
        /** 1 开启 */
        public int ifopen;
        public int ordernum;
        public List<GuangGao> listguanggao;
    }

    public static class GuangGao {
        public String atitle;
        public String bannerpicurl;
        public String bannerurl;
        public String btitle;
        public int ordernum;
        public String advertype;
        public String gtype;
    }
}
