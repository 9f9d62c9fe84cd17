/*
 * Data for the map and fence screens, all scoped to one watch and delivered as Observables: last
 * position, today's steps, an active locate, a track over a time range, the phone's own position,
 * and listing, saving and deleting fences.
 */
package com.obdevex.kids.ui.map;

import com.obdevex.kids.base.Model;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.FencingListResult;
import com.obdevex.kids.network.response.LocationActiveResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.LocusResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;

import io.reactivex.Observable;

import java.util.List;

public interface MapModel extends Model {
    Observable<LocationResult.Data> getLastLocation(Terminal terminal);

    Observable<QueryStepDayListResult.Data> getStepCount(Terminal terminal);

    Observable<LocationActiveResult.Result> requestLocation(Terminal terminal);

    /**
     * MapModelImp reads time[0], time[1] and time[2] and passes them to the track query in that
     * order.
     */
    Observable<List<LocusResult.Data>> getLocus(Terminal terminal, String[] time);

    Observable<double[]> phoneLocation();

    Observable<List<FencingListResult.Data>> getFencings(Terminal terminal);

    /** Adds the fence (no fencingid) or changes it. */
    Observable<Boolean> saveFencing(Terminal terminal, FencingListResult.Data fencing);

    /**
     * In MapModelImp this emits true only when the server answers with code 0.
     */
    Observable<Boolean> deleteFencing(Terminal terminal, FencingListResult.Data fencing);
}
