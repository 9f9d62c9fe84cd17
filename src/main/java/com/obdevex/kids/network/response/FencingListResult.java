/*
 * Holds the fence-list reply, one Data per fence. The centre is in plain degrees, while
 * fencingdesc points are scaled, so an outline point "31230416,121473701" stands for 31.230416,
 * 121.473701 degrees.
 */
package com.obdevex.kids.network.response;

import java.util.List;

public class FencingListResult {
    public int code;
    public List<Data> result;

    public static class Data {
        public String fencingid;
        public String fencingname;
        /** 度 */
        public double centerLat;
        public double centerLng;
        /** 1 圆形，其他 多边形 */
        public int fencingtype;
        /** 米 */
        public double radius;
        /** "lat,lng;lat,lng..." 度 ×1E6 */
        public String fencingdesc;
        public int fencingcode;
    }
}
