/*
 * Holds a voice-schedule list request; field initializers set the command and channel, and the
 * constructor sets the key and terminal id.
 */
package com.obdevex.kids.network.request;

public class QueryVoiceScheduleListParams {

    private String cmd = "queryvoiceschedulelist";
    private String channel = "颐养通";
    private String userkey;
    private String terminalid;

    public QueryVoiceScheduleListParams(String userkey, String terminalid) {
        this.userkey = userkey;
        this.terminalid = terminalid;
    }
}
