/*
 * Reply describing one content item: page, image, media and link URLs, titles and descriptions for
 * the item and its notice, type flags, a version and a pop-up flag.
 */
package com.obdevex.kids.network.response;

public class WelfareResult {
    public int code;
    public Result result;

    public static class Result {
        public String htmlurl;
        /** 数字 */
        public String version;
        public String title;
        public String descinfo;
        public String imgurl;
        public String mediaurl;
        public String tflag;
        public String ttype;
        public String url;
        public String tztitle;
        public String tzdescinfo;
        /** "1" 弹出 */
        public String iftanchu;
    }
}
