/*
 * Carries only fixed cmd and channel values; the constructor sets nothing else.
 */
package com.obdevex.kids.network.request;

public class QRcodeRequestParams {
    private String cmd = "querychannelconfig";
    private String channel = "颐养通";

    public QRcodeRequestParams(){
    }
}
