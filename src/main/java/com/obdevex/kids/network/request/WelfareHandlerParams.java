/*
 * Holds a welfare request that carries only the fixed command and channel.
 */
package com.obdevex.kids.network.request;

/**
 * 福利活动
 */
public class WelfareHandlerParams {
    private String cmd = "welfarehandler";
    private String channel;

    public WelfareHandlerParams(){
        channel = "颐养通";
    }
}
