/*
 * Runs one blocking socket request that carries the video terminal id, the call's length in
 * seconds and the current local time. It blocks its thread until the request returns, so it
 * belongs on a worker thread.
 */
package com.obdevex.kids.logic.call;

import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.ui.video.VideoStatisticsParams;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Reports the length of a finished video call.
 */
public class StatisticsCallingTime implements Runnable {
    private final String videoterminalid;
    private final int seconds;

    public StatisticsCallingTime(String videoterminalid, int seconds) {
        this.videoterminalid = videoterminalid;
        this.seconds = seconds;
    }

    @Override
    public void run() {
        // The time comes from the device's default time zone and clock. For example, two minutes
        // past nine in the evening gives 21:02:00 in the time part.
        String now = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
        MyApplication.getInstance().getNetworkClient().socketBlockingRequest(BasicResult.class,
                new VideoStatisticsParams(videoterminalid, seconds, now));
    }
}
