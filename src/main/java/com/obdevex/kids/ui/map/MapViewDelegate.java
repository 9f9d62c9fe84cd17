/*
 * View side of the map screen as MapActivity uses it: it receives the terminal, offers click
 * streams for locate, track and phone tracking, and takes back each result to display.
 */
package com.obdevex.kids.ui.map;

import android.view.ViewGroup;

import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.LocationActiveResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.LocusResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;

import io.reactivex.Observable;

import java.util.List;

public interface MapViewDelegate extends ViewDelegate {
    void setLocationTerminal(Terminal terminal);

    void setTerminal(Terminal terminal);

    Observable<Object> onClickLocation();

    /**
     * Receives null when the locate request failed.
     */
    void locationResult(LocationActiveResult.Result result);

    /**
     * Emits the time-range array for a track query, whose first three entries are read.
     */
    Observable<String[]> onClickLocus();

    void locusResult(List<LocusResult.Data> result);

    /**
     * Emits the phone-tracking toggle state: true starts following the phone's position and false
     * stops it.
     */
    Observable<Boolean> onClickPhoneLocation();

    /**
     * Receives {latitude, longitude} in AMap coordinates.
     */
    void phoneLocationResult(double[] latlngs);

    void showLastLocation(LocationResult.Data result, boolean focus);

    void setStepCount(QueryStepDayListResult.Data data);

    ViewGroup getInfoWindowContainer();
}
