/*
 * Holds a day's track as a list of Data points. Besides the reply fields, each point has pre and
 * next links so points can be chained both ways, plus a LatLng, a point list, a rotation, a time
 * in millis and flags.
 */
package com.obdevex.kids.network.response;

import com.amap.api.maps.model.LatLng;

import java.util.List;

public class LocusResult {
    public int code;
    public List<Data> result;

    public static class Data {
        /** 1 gps，2 基站，3 wifi */
        public int positiontype;
        public String mode;
        /** 度 ×1E6 */
        public int googleLat;
        public int googleLng;
        public int origilat;
        public int origilng;
        /** yyyyMMddHHmmss */
        public String dateTime;
        public int battery;
        public int batteryBar;
        public String address;
        public LatLng latLng;
        public Data pre;
        public Data next;
        public int movetype;
        public long timeMillis;
        public List<LatLng> polylinePoints;
        public boolean isDummy;
        public float rotate;
    }
}
