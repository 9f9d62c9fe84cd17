/*
 * Carries the getallterminalconfig request: a fixed channel and the cid given to the constructor.
 */
package com.obdevex.kids.network.request;

public class GetAllTerminalConfig {

    private String cmd = "getallterminalconfig";

    private String channel;

    private String cid;

    public GetAllTerminalConfig(String cid){
        channel = "颐养通";
        this.cid = cid;
    }

}
