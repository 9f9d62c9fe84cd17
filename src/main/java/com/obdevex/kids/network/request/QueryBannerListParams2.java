/*
 * Fixed cmd, channel and system strings plus an int gpostion from the constructor, which defaults
 * to nothing but the passed value.
 */
package com.obdevex.kids.network.request;

public class QueryBannerListParams2 {

    private String cmd = "queryguanggaohandler";
    private String channel = "颐养通";
    private String system = "android";
    private int gpostion;

    public QueryBannerListParams2(int gpostion){
        this.gpostion = gpostion;
    }

}
