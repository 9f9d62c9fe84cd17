/*
 * Fixed cmd and channel plus one caller-chosen bannertype, stored as given; a null bannertype
 * stays null.
 */
package com.obdevex.kids.network.request;

public class QueryBannerListParams {

    private String cmd = "querybannerlisthandler";
    private String channel = "颐养通";
    private String bannertype;

    public QueryBannerListParams(String bannertype){
        this.bannertype = bannertype;
    }

}
