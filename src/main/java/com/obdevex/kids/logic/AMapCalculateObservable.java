/*
 * On subscribe, runs an AMap route search between result.start and result.end, choosing drive or
 * walk from result.start.movetype. It fills result's distance and polyline points in place and
 * emits that same object once before completing. The search call blocks the subscribing thread, so
 * subscribe on a background scheduler.
 */
package com.obdevex.kids.logic;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.AMapException;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.Path;
import com.amap.api.services.route.RouteSearch;
import com.amap.api.services.route.Step;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.CalculateResult;

import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;

import java.util.ArrayList;
import java.util.List;

/** Plans the way between a track's two points (drive or walk by the start's move type) and emits it once. */
public class AMapCalculateObservable implements ObservableOnSubscribe<CalculateResult> {
    private final CalculateResult result;

    public AMapCalculateObservable(CalculateResult result) {
        this.result = result;
    }

    @Override
    public void subscribe(ObservableEmitter<CalculateResult> e) throws Exception {
        RouteSearch search = new RouteSearch(MyApplication.getInstance());
        RouteSearch.FromAndTo fromAndTo = new RouteSearch.FromAndTo(point(result.start.latLng), point(result.end.latLng));
        try {
            // Any movetype other than CalculateLocus.MODE_DRIVE is planned as a walk; only the
            // first returned path is used.
            List<? extends Path> paths = result.start.movetype == CalculateLocus.MODE_DRIVE
                    ? search.calculateDriveRoute(new RouteSearch.DriveRouteQuery(fromAndTo, RouteSearch.DrivingDefault, null, null, "")).getPaths()
                    : search.calculateWalkRoute(new RouteSearch.WalkRouteQuery(fromAndTo, RouteSearch.WalkDefault)).getPaths();
            // Reset to an empty list before the result is read. No path found yields an empty list
            // and leaves distance untouched, while an AMapException yields null, so callers can
            // tell the two apart.
            result.calculatePoints = new ArrayList<>();
            if (paths != null && !paths.isEmpty()) {
                Path path = paths.get(0);
                result.distance = path.getDistance();
                for (Step step : path.getSteps())
                    for (LatLonPoint p : step.getPolyline()) result.calculatePoints.add(new LatLng(p.getLatitude(), p.getLongitude()));
            }
        } catch (AMapException ex) {
            result.calculatePoints = null;
        }
        e.onNext(result);
        e.onComplete();
    }

    private static LatLonPoint point(LatLng latLng) {
        return new LatLonPoint(latLng.latitude, latLng.longitude);
    }
}
