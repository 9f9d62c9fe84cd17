/*
 * Fixed cmd and channel plus a single atype string copied from the constructor unchecked.
 */
package com.obdevex.kids.network.request;

public class QueryCopyWritingListParams {

    private String cmd = "querycopywritinglisthandler";
    private String channel = "颐养通";
    private String atype;

    public QueryCopyWritingListParams(String atype){
        this.atype = atype;
    }

}
