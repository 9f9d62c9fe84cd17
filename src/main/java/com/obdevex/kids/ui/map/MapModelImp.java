/*
 * Implements MapModel over the application's socket NetworkClient, sending the stored user key,
 * and for some requests the user id, with each request. Fetch results with a non-zero code become
 * a ServerExecption error, while save and delete turn the code into a Boolean. Server-backed
 * results pass through ThreadTransformer. The phone's position comes from the platform
 * LocationManager, converted from GPS to AMap coordinates.
 */
package com.obdevex.kids.ui.map;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.amap.api.maps.CoordinateConverter;
import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.base.SimpleModel;
import com.obdevex.kids.components.MyApplication;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.logic.CalculateLocus;
import com.obdevex.kids.logic.GeocodeService;
import com.obdevex.kids.logic.TerminalLocationClient;
import com.obdevex.kids.network.NetworkClient;
import com.obdevex.kids.network.ServerExecption;
import com.obdevex.kids.network.request.DeleteFencingParams;
import com.obdevex.kids.network.request.LocationParams;
import com.obdevex.kids.network.request.QueryFencingListParams;
import com.obdevex.kids.network.request.QueryLocusParams;
import com.obdevex.kids.network.request.QueryStepDayListParams;
import com.obdevex.kids.network.request.SaveFencingParams;
import com.obdevex.kids.network.response.BasicResult;
import com.obdevex.kids.network.response.FencingListResult;
import com.obdevex.kids.network.response.LocationActiveResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.LocusResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.ThreadTransformer;
import com.obdevex.kids.utils.TimeUtil;

import org.androidannotations.annotations.EBean;
import org.androidannotations.annotations.RootContext;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.functions.Cancellable;
import io.reactivex.functions.Function;

import java.util.Date;
import java.util.List;

@EBean
public class MapModelImp extends SimpleModel implements MapModel {
    @RootContext
    Context context;

    /**
     * Taken from the application singleton when the bean is created, and shared by every request
     * here.
     */
    private final NetworkClient client = MyApplication.getInstance().getNetworkClient();
    private final AppDefault appDefault = new AppDefault();

    @Override
    public Observable<LocationResult.Data> getLastLocation(Terminal terminal) {
        // Only the first entry of the result list is used; an empty or null list completes without
        // a value. The server's coordinates are integers scaled by a million, so googleLat
        // 22543096 becomes 22.543096. The address is looked up inside flatMap, before the data is
        // emitted.
        return client.socketRequest(LocationResult.class, new LocationParams(appDefault.getUserkey(), terminal.terminalid))
                .flatMap(new Function<LocationResult, ObservableSource<LocationResult.Data>>() {
                    @Override
                    public ObservableSource<LocationResult.Data> apply(LocationResult result) throws Exception {
                        if (result.code != 0) throw new ServerExecption(result.code);
                        if (result.result == null || result.result.isEmpty()) return Observable.empty();
                        LocationResult.Data data = result.result.get(0);
                        data.latLng = new LatLng(data.googleLat / 1E6, data.googleLng / 1E6);
                        data.address = GeocodeService.getInstance().aMapRegeocodeSearch(data.latLng.latitude, data.latLng.longitude);
                        return Observable.just(data);
                    }
                }).compose(new ThreadTransformer<LocationResult.Data>());
    }

    @Override
    public Observable<QueryStepDayListResult.Data> getStepCount(Terminal terminal) {
        // day[0] and day[1] are today's start and end as TimeUtil formats them, and they bound the
        // step query.
        final String[] day = TimeUtil.getTodayStartAndEndTime(new Date());
        return client.socketRequest(QueryStepDayListResult.class, new QueryStepDayListParams(appDefault.getUserkey(), terminal.terminalid, day[0], day[1]))
                .map(new Function<QueryStepDayListResult, QueryStepDayListResult.Data>() {
                    @Override
                    public QueryStepDayListResult.Data apply(QueryStepDayListResult result) throws Exception {
                        if (result.code != 0) throw new ServerExecption(result.code);
                        // A day item whose time is a prefix of day[0] supplies todayStep, and when
                        // several items match the last one wins. With no match, or a null daylist,
                        // todayStep keeps whatever the response already held.
                        if (result.result.daylist != null)
                            for (QueryStepDayListResult.StepItem item : result.result.daylist)
                                if (day[0].startsWith(item.time)) result.result.todayStep = item.stepcount;
                        return result.result;
                    }
                }).compose(new ThreadTransformer<QueryStepDayListResult.Data>());
    }

    @Override
    public Observable<LocationActiveResult.Result> requestLocation(Terminal terminal) {
        // Wraps the locate client's ObservableSource without ThreadTransformer, so it runs on
        // whatever threads that client uses.
        return Observable.wrap(new TerminalLocationClient(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid).requestLocation());
    }

    @Override
    public Observable<List<LocusResult.Data>> getLocus(Terminal terminal, String[] time) {
        // The time array is read here, when the method is called, so an array with fewer than
        // three entries throws before any Observable exists. CalculateLocus.start turns the raw
        // result into the emitted list.
        return client.socketRequest(LocusResult.class, new QueryLocusParams(appDefault.getUserkey(), terminal.terminalid, time[0], time[1], time[2]))
                .flatMap(new Function<LocusResult, ObservableSource<List<LocusResult.Data>>>() {
                    @Override
                    public ObservableSource<List<LocusResult.Data>> apply(LocusResult result) throws Exception {
                        if (result.code != 0) throw new ServerExecption(result.code);
                        return CalculateLocus.start(result.result);
                    }
                }).compose(new ThreadTransformer<List<LocusResult.Data>>());
    }

    /** The phone's own positions (AMap coordinates) while subscribed: the last known one, then each fix. */
    @Override
    public Observable<double[]> phoneLocation() {
        return Observable.create(new ObservableOnSubscribe<double[]>() {
            @SuppressLint("MissingPermission")
            @Override
            public void subscribe(final ObservableEmitter<double[]> e) throws Exception {
                final LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                final LocationListener listener = new LocationListener() {
                    @Override
                    public void onLocationChanged(Location location) {
                        e.onNext(toAMap(location));
                    }

                    @Override
                    public void onStatusChanged(String provider, int status, Bundle extras) {
                    }

                    @Override
                    public void onProviderEnabled(String provider) {
                    }

                    @Override
                    public void onProviderDisabled(String provider) {
                    }
                };
                // Only enabled providers are used. The first provider with a cached fix emits it,
                // and the loop then stops, so at most one last-known value comes before live
                // fixes.
                List<String> providers = manager.getProviders(true);
                for (String provider : providers) {
                    Location last = manager.getLastKnownLocation(provider);
                    if (last != null) {
                        e.onNext(toAMap(last));
                        break;
                    }
                }
                // Every enabled provider is registered with a minimum of 10000 ms and 10 m between
                // updates, so fixes from several providers can interleave. Callbacks run on the
                // main looper whatever thread subscribes. The permission lint is suppressed, so
                // callers must already hold location permission, as MapActivity checks.
                for (String provider : providers)
                    manager.requestLocationUpdates(provider, 10000, 10, listener, Looper.getMainLooper());
                // Disposal removes the single listener from every provider at once, as happens
                // when MapActivity's switchMap switches tracking off.
                e.setCancellable(new Cancellable() {
                    @Override
                    public void cancel() throws Exception {
                        manager.removeUpdates(listener);
                    }
                });
            }
        });
    }

    /**
     * Converts a platform GPS fix into AMap coordinates and returns them as {latitude, longitude}.
     */
    private double[] toAMap(Location location) {
        LatLng latLng = new CoordinateConverter(context).from(CoordinateConverter.CoordType.GPS)
                .coord(new LatLng(location.getLatitude(), location.getLongitude())).convert();
        return new double[]{latLng.latitude, latLng.longitude};
    }

    @Override
    public Observable<List<FencingListResult.Data>> getFencings(Terminal terminal) {
        // The server's list is emitted as is once the code check passes.
        return client.socketRequest(FencingListResult.class, new QueryFencingListParams(appDefault.getUserkey(), terminal.terminalid))
                .map(new Function<FencingListResult, List<FencingListResult.Data>>() {
                    @Override
                    public List<FencingListResult.Data> apply(FencingListResult result) throws Exception {
                        if (result.code != 0) throw new ServerExecption(result.code);
                        return result.result;
                    }
                }).compose(new ThreadTransformer<List<FencingListResult.Data>>());
    }

    @Override
    public Observable<Boolean> saveFencing(Terminal terminal, FencingListResult.Data f) {
        // The fence's fields are forwarded unchanged, including its fencingid, which decides
        // between adding and changing.
        return done(client.socketRequest(BasicResult.class, new SaveFencingParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid,
                f.fencingid, f.fencingname, f.fencingtype, f.centerLat, f.centerLng, f.radius, f.fencingdesc)));
    }

    @Override
    public Observable<Boolean> deleteFencing(Terminal terminal, FencingListResult.Data f) {
        return done(client.socketRequest(BasicResult.class, new DeleteFencingParams(appDefault.getUserkey(), appDefault.getUserid(), terminal.terminalid, f.fencingid)));
    }

    /**
     * For save and delete a non-zero code becomes false rather than an error. Transport errors
     * still arrive as errors.
     */
    private static Observable<Boolean> done(Observable<BasicResult> request) {
        return request.map(new Function<BasicResult, Boolean>() {
            @Override
            public Boolean apply(BasicResult result) throws Exception {
                return result.code == 0;
            }
        }).compose(new ThreadTransformer<Boolean>());
    }
}
