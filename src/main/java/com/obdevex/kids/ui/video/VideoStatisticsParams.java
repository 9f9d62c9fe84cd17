/*
 * Request parameters holding fixed cmd and channel values plus the video terminal id, count and
 * update time, all set once in the constructor.
 */
package com.obdevex.kids.ui.video;

public class VideoStatisticsParams {
    private String cmd = "updateterminalvideohandler";

    private String channel = "颐养通";

    private String videoterminalid;

    private int countnum;

    private String updatetime;

    public VideoStatisticsParams(String videoterminalid, int countnum, String updatetime) {
        this.videoterminalid = videoterminalid;
        this.countnum = countnum;
        this.updatetime = updatetime;
    }
}
