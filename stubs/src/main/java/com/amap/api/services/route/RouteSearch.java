// Stand-in for the AMap search SDK's RouteSearch: a walk or drive route is the straight segment between its ends, with its length.
package com.amap.api.services.route;

import android.content.Context;

import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;

import java.util.Arrays;
import java.util.List;

public class RouteSearch {
    public static final int WalkDefault = 0;
    public static final int DrivingDefault = 0;

    public static class FromAndTo {
        final LatLonPoint from, to;

        public FromAndTo(LatLonPoint from, LatLonPoint to) {
            this.from = from;
            this.to = to;
        }
    }

    public static class WalkRouteQuery {
        final FromAndTo fromAndTo;

        public WalkRouteQuery(FromAndTo fromAndTo, int mode) {
            this.fromAndTo = fromAndTo;
        }
    }

    public static class DriveRouteQuery {
        final FromAndTo fromAndTo;

        public DriveRouteQuery(FromAndTo fromAndTo, int mode, List<LatLonPoint> passedBy,
                               List<List<LatLonPoint>> avoidPolygons, String avoidRoad) {
            this.fromAndTo = fromAndTo;
        }
    }

    public RouteSearch(Context context) {
    }

    /**
     * Unlike the search SDK, which gets road routes from the vendor's servers, this stub returns
     * one path of one straight step between the ends and ignores each query's mode, waypoints and
     * avoid settings.
     */
    private static Step segment(FromAndTo ft) throws AMapException {
        if (ft == null || ft.from == null || ft.to == null) throw new AMapException("no start or end point");
        float length = AMapUtils.calculateLineDistance(new LatLng(ft.from.getLatitude(), ft.from.getLongitude()),
                new LatLng(ft.to.getLatitude(), ft.to.getLongitude()));
        return new Step(Arrays.asList(ft.from, ft.to), length);
    }

    public WalkRouteResult calculateWalkRoute(WalkRouteQuery query) throws AMapException {
        return new WalkRouteResult(segment(query.fromAndTo));
    }

    public DriveRouteResult calculateDriveRoute(DriveRouteQuery query) throws AMapException {
        return new DriveRouteResult(segment(query.fromAndTo));
    }
}
