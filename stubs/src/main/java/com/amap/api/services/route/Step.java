// Stand-in for the AMap search SDK's route steps (WalkStep/DriveStep): a stretch of a route as points, with its length in metres.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class Step {
    private final List<LatLonPoint> polyline;
    private final float distance;

    Step(List<LatLonPoint> polyline, float distance) {
        this.polyline = polyline;
        this.distance = distance;
    }

    public List<LatLonPoint> getPolyline() {
        return polyline;
    }

    public float getDistance() {
        return distance;
    }
}
