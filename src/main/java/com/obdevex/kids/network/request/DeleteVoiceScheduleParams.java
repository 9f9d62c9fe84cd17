/*
 * Fields of one deletevoiceschedule request for a watch. It carries no userid, unlike most
 * requests here.
 */
package com.obdevex.kids.network.request;

public class DeleteVoiceScheduleParams {

    private String cmd = "deletevoiceschedule";
    private String channel = "颐养通";
    private String userkey;
    private String terminalid;
    /**
     * A single string, so several schedules can go in one request, in whatever joined form the
     * caller builds.
     */
    private String ids;

    public DeleteVoiceScheduleParams(String userkey, String terminalid, String ids) {
        this.userkey = userkey;
        this.terminalid = terminalid;
        this.ids = ids;
    }
}
