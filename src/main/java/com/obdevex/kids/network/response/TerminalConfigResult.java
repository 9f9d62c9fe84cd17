/*
 * Reply carrying a status code and one device's settings record. The record holds its IMEI, white
 * list size, work mode and camera as text, and a long run of integer switches and volumes, one per
 * feature such as monitor, alarm, GPS, reboot and heart rate.
 */
package com.obdevex.kids.network.response;

public class TerminalConfigResult {
    public int code;
    public Data result;

    public static class Data {
        public String imei;
        public int whitenum;
        public int confirmstate;
        public int antioff;
        public int pedometer;
        public int schpower;
        public int shake;
        public int volume;
        public int wechat;
        public String workmode;
        public int call_vol;
        public int ring_vol;
        public String camera;
        public int monitor;
        public int check_bill;
        public int time_set;
        public int make_call;
        public int search_terminal;
        public int alarm;
        public int silent;
        public int behavior_mode;
        public int url_download;
        public int voice_notice;
        public int gps;
        public int reboot;
        public int relatives;
        public int heart_rate;
        public int video_jf;
        public int wifi_setting;
    }
}
