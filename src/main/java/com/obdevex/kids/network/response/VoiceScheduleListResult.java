/*
 * Reply listing voice schedule entries, each an id, reminder time and title.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class VoiceScheduleListResult {
    public int code;
    public List<Data> result;

    public static class Data {
        public String id, remindtime, title;
    }
}
