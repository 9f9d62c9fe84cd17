/*
 * Holds the same fixed cmd and channel values as QRcodeRequestParams, with no other fields.
 */
package com.obdevex.kids.network.request;

public class QueryChannelConfigParams {

    private String cmd = "querychannelconfig";
    private String channel = "颐养通";

    public QueryChannelConfigParams(){
    }

}
