/*
 * Drives the map screen for one watch, given as the "terminal" extra. Once views exist, it loads
 * the watch's last position and today's step count from the model. It then subscribes to the view
 * delegate's click streams: locate now, load a track for a time range, and follow the phone's own
 * position. Every subscription is kept in one CompositeDisposable that onDestroy disposes. The
 * phone-position stream asks for fine-location permission when it is missing, and waits for the
 * answer on a subject that onRequestPermissionsResult feeds.
 */
package com.obdevex.kids.ui.map;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.view.View;

import com.obdevex.kids.R;
import com.obdevex.kids.base.BaseActivity;
import com.obdevex.kids.base.Model;
import com.obdevex.kids.base.ViewDelegate;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.LocationActiveResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.network.response.LocusResult;
import com.obdevex.kids.network.response.QueryStepDayListResult;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.view.Title;

import org.androidannotations.annotations.AfterInject;
import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;

import io.reactivex.Observable;
import io.reactivex.ObservableSource;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;
import io.reactivex.functions.Function;
import io.reactivex.subjects.PublishSubject;

import java.util.List;

/**
 * 地图界面：手表的位置、立即定位、历史轨迹、手机位置
 */
@EActivity
public class MapActivity extends BaseActivity {
    /**
     * Request code that links the permission request made in the phone-location stream to the
     * answer checked in onRequestPermissionsResult.
     */
    private static final int REQUEST_LOCATION = 300;

    @Bean(MapViewDelegateImp.class)
    MapViewDelegate mapViewDelegate;
    @Bean(MapModelImp.class)
    MapModel mapModel;
    @Extra("terminal")
    Terminal terminal;

    /**
     * Holds the long-lived click subscriptions and also each request started from inside a click
     * handler, so onDestroy cancels pending requests and location listeners together.
     */
    private final CompositeDisposable disposables = new CompositeDisposable();
    /**
     * Carries the permission answer into the phone-location stream: true when the first grant
     * result is granted. A PublishSubject does not replay, so only subscribers present when the
     * answer arrives see it.
     */
    private final PublishSubject<Boolean> locationPermission = PublishSubject.create();

    @Override
    public ViewDelegate getViewDelegate() {
        return mapViewDelegate;
    }

    @Override
    public Model getModel() {
        return mapModel;
    }

    /**
     * Runs before the views are bound, so the delegate already has the terminal for locating
     * before setTerminal is called in afterViews.
     */
    @AfterInject
    void afterInject() {
        mapViewDelegate.setLocationTerminal(terminal);
    }

    @AfterViews
    void afterViews() {
        mapViewDelegate.setTerminal(terminal);
        ((Title) findViewById(R.id.title)).setRightText(R.string.fencing_title, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(MapActivity.this, FencingActivity_.class).putExtra("terminal", terminal));
            }
        });

        // An empty model result (the watch has no stored position) completes without calling the
        // delegate. Errors are only printed, so the screen keeps its current state.
        disposables.add(mapModel.getLastLocation(terminal).subscribe(new Consumer<LocationResult.Data>() {
            @Override
            public void accept(LocationResult.Data data) throws Exception {
                mapViewDelegate.showLastLocation(data, true);
            }
        }, ignore()));
        disposables.add(mapModel.getStepCount(terminal).subscribe(new Consumer<QueryStepDayListResult.Data>() {
            @Override
            public void accept(QueryStepDayListResult.Data data) throws Exception {
                mapViewDelegate.setStepCount(data);
            }
        }, ignore()));

        // Each click starts a separate locate request. A failure reaches the delegate as a null
        // result, so the delegate handles success and failure in one method.
        disposables.add(mapViewDelegate.onClickLocation().subscribe(new Consumer<Object>() {
            @Override
            public void accept(Object o) throws Exception {
                disposables.add(mapModel.requestLocation(terminal).subscribe(new Consumer<LocationActiveResult.Result>() {
                    @Override
                    public void accept(LocationActiveResult.Result result) throws Exception {
                        mapViewDelegate.locationResult(result);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        mapViewDelegate.locationResult(null);
                    }
                }));
            }
        }));

        // The time array from the delegate goes to getLocus unchanged, and getLocus reads its
        // first three entries. On failure this activity hides the progress itself and shows the
        // no-connection toast.
        disposables.add(mapViewDelegate.onClickLocus().subscribe(new Consumer<String[]>() {
            @Override
            public void accept(String[] time) throws Exception {
                disposables.add(mapModel.getLocus(terminal, time).subscribe(new Consumer<List<LocusResult.Data>>() {
                    @Override
                    public void accept(List<LocusResult.Data> list) throws Exception {
                        mapViewDelegate.locusResult(list);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(Throwable throwable) throws Exception {
                        hideProgress();
                        PromptUtil.toast(MapActivity.this, R.string.app_no_connection);
                    }
                }));
            }
        }));

        // switchMap disposes the previous inner stream on every new toggle value. Switching off
        // (false maps to empty) therefore removes the phone's location listeners, and switching on
        // again starts a fresh stream. With permission already granted, updates start at once.
        // Otherwise the permission is requested and the stream waits for one answer, staying empty
        // if the answer is a denial.
        disposables.add(mapViewDelegate.onClickPhoneLocation().switchMap(new Function<Boolean, ObservableSource<double[]>>() {
            @Override
            public ObservableSource<double[]> apply(Boolean on) throws Exception {
                if (!on) return Observable.empty();
                if (ContextCompat.checkSelfPermission(MapActivity.this, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED)
                    return mapModel.phoneLocation();
                ActivityCompat.requestPermissions(MapActivity.this, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_LOCATION);
                // take(1) limits this stream to the answer for its own request, and it completes
                // after that answer.
                return locationPermission.take(1).flatMap(new Function<Boolean, ObservableSource<double[]>>() {
                    @Override
                    public ObservableSource<double[]> apply(Boolean granted) throws Exception {
                        return granted ? mapModel.phoneLocation() : Observable.<double[]>empty();
                    }
                });
            }
        }).subscribe(new Consumer<double[]>() {
            @Override
            public void accept(double[] latlng) throws Exception {
                mapViewDelegate.phoneLocationResult(latlng);
            }
        }, ignore()));
    }

    /**
     * Shared error handler for the fetches and the phone-location stream: it prints the stack
     * trace and drops the error, so the failed stream ends without touching the UI.
     */
    private static Consumer<Throwable> ignore() {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                throwable.printStackTrace();
            }
        };
    }

    /**
     * Only answers for REQUEST_LOCATION reach the subject. An empty grantResults array, as for an
     * interrupted request, counts as denied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_LOCATION)
            locationPermission.onNext(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
    }

    /**
     * Disposing before super ends all requests and removes the phone's location listeners before
     * the activity is torn down.
     */
    @Override
    protected void onDestroy() {
        disposables.dispose();
        super.onDestroy();
    }
}
