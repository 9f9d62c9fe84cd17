/*
 * Edits one watch fence on an AMap map. A FencingView drawn over the map shows a circle or a
 * rectangle, and its pixel size follows the zoom. load fetches every fence, draws them all and
 * puts the first one into the editor, or leaves a new 400-metre circle when none exist. save
 * builds the fence from the camera centre and the view's shape: a radius for a circle, or four
 * corners projected back to coordinates for a rectangle. A successful save or delete calls load
 * again.
 */
package com.obdevex.kids.ui.map;

import android.graphics.Point;
import android.graphics.Rect;
import android.view.View;
import android.widget.EditText;

import com.amap.api.maps.AMap;
import com.amap.api.maps.AMapUtils;
import com.amap.api.maps.MapFragment;
import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.obdevex.kids.R;
import com.obdevex.kids.base.ThemedActivity;
import com.obdevex.kids.entities.Terminal;
import com.obdevex.kids.network.response.FencingListResult;
import com.obdevex.kids.network.response.LocationResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.utils.MapUtil;
import com.obdevex.kids.utils.PromptUtil;
import com.obdevex.kids.view.Title;
import com.obdevex.kids.view.fencing.FencingTypeView;
import com.obdevex.kids.view.fencing.FencingView;
import com.obdevex.kids.view.fencing.FencingViewLayout;

import org.androidannotations.annotations.AfterViews;
import org.androidannotations.annotations.Bean;
import org.androidannotations.annotations.Click;
import org.androidannotations.annotations.EActivity;
import org.androidannotations.annotations.Extra;
import org.androidannotations.annotations.ViewById;

import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

/**
 * 电子围栏：地图上显示手表的围栏，长按拖动调整大小，保存为以地图中心为圆心（或中心）的围栏
 */
@EActivity(R.layout.activity_fencing)
public class FencingActivity extends ThemedActivity {
    /** metres across a new fence */
    private static final int DEFAULT_SIZE = 400;

    /**
     * Every model call is made for this watch.
     */
    @Extra("terminal")
    Terminal terminal;
    @Bean(MapModelImp.class)
    MapModel mapModel;
    @ViewById(R.id.title)
    Title title;
    @ViewById(R.id.fencing_layout)
    FencingViewLayout fencingLayout;
    @ViewById(R.id.fencing_view)
    FencingView fencingView;
    @ViewById(R.id.fencing_type_view)
    FencingTypeView fencingTypeView;
    @ViewById(R.id.fencing_name_et)
    EditText nameEt;
    @ViewById(R.id.delete_tv)
    View deleteTv;

    /**
     * Set in afterViews and used by load, save and corner, which must run after it.
     */
    AMap aMap;
    /**
     * Replaced with each reply from load.
     */
    List<FencingListResult.Data> fencings = new ArrayList<>();
    /**
     * The first loaded fence, or null. It decides whether save updates an existing id or sends
     * none, and whether delete is shown.
     */
    private FencingListResult.Data editing;
    private final CompositeDisposable disposables = new CompositeDisposable();

    @AfterViews
    void afterViews() {
        title.setTitle(R.string.fencing_title);
        title.setLeftButton(R.drawable.icon_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        aMap = ((MapFragment) getFragmentManager().findFragmentById(R.id.fencing_map)).getMap();
        MapUtil.setupMap(aMap, new AppDefault().getMapUISettings());
        aMap.setOnCameraChangeListener(new AMap.OnCameraChangeListener() {
            @Override
            public void onCameraChange(CameraPosition cameraPosition) {
                // getScalePerPixel gives metres per pixel, so this passes pixels per metre. For
                // example, 2 m/px becomes 0.5.
                fencingView.setMeterPx(1 / aMap.getScalePerPixel());
            }

            @Override
            public void onCameraChangeFinish(CameraPosition cameraPosition) {
            }
        });
        fencingView.setMarker(R.mipmap.marker_fencing_n);
        fencingView.update(DEFAULT_SIZE);
        // Type 1 is the circle, matching fencingtype 1 in save.
        fencingTypeView.setType(1);
        fencingLayout.setCanEdit(true);
        disposables.add(fencingTypeView.getType().subscribe(new Consumer<Integer>() {
            @Override
            public void accept(Integer type) throws Exception {
                // Switching shape keeps the current size: one value gives a circle and two give
                // width and height, so 400 becomes 400 × 400.
                int size = (int) fencingView.calculateSize();
                if (type == 1) fencingView.update(size);
                else fencingView.update(size, size);
            }
        }));
        disposables.add(mapModel.getLastLocation(terminal).subscribe(new Consumer<LocationResult.Data>() {
            @Override
            public void accept(LocationResult.Data data) throws Exception {
                // The map moves to the watch only while no fence is being edited, so an open fence
                // keeps the camera on itself.
                if (editing == null) MapUtil.setMapCenter(aMap, data.latLng);
            }
        }, error()));
        load();
    }

    private void load() {
        disposables.add(mapModel.getFencings(terminal).subscribe(new Consumer<List<FencingListResult.Data>>() {
            @Override
            public void accept(List<FencingListResult.Data> list) throws Exception {
                fencings = list;
                // Clearing first stops fences from an earlier load being drawn twice.
                aMap.clear();
                for (FencingListResult.Data f : list) MapUtil.drawFencing(aMap, f);
                // Only the first fence is put into the editor; the rest are only drawn.
                editing = list.isEmpty() ? null : list.get(0);
                deleteTv.setVisibility(editing == null ? View.GONE : View.VISIBLE);
                if (editing != null) {
                    nameEt.setText(editing.fencingname);
                    MapUtil.setMapCenter(aMap, editing.centerLat, editing.centerLng);
                    // Any type other than 1 is shown as a rectangle.
                    fencingTypeView.setType(editing.fencingtype == 1 ? 1 : 2);
                    // radius * 2 because update takes the size across, so radius 200 gives 400.
                    if (editing.fencingtype == 1) fencingView.update((int) (editing.radius * 2));
                    else {
                        // These are the corners written by save, clockwise from top left. The
                        // distance from 0 to 1 is the width and from 1 to 2 is the height; fewer
                        // than three corners throws here.
                        String[] corners = editing.fencingdesc.split(";");
                        fencingView.update((int) AMapUtils.calculateLineDistance(cornerLatLng(corners[0]), cornerLatLng(corners[1])),
                                (int) AMapUtils.calculateLineDistance(cornerLatLng(corners[1]), cornerLatLng(corners[2])));
                    }
                }
            }
        }, error()));
    }

    @Click(R.id.save_tv)
    void save() {
        FencingListResult.Data f = new FencingListResult.Data();
        // A null id tells saveFencing this is a new fence.
        f.fencingid = editing == null ? null : editing.fencingid;
        f.fencingname = nameEt.getText().toString();
        // The camera target is taken as the fence centre.
        LatLng center = aMap.getCameraPosition().target;
        f.centerLat = center.latitude;
        f.centerLng = center.longitude;
        if (fencingView.isCircle()) {
            f.fencingtype = 1;
            // Halving the diameter gives back the radius that load doubles.
            f.radius = fencingView.getFencingDiameter() / 2.0;
        } else {
            f.fencingtype = 2;
            Rect r = fencingView.getFencingRect();
            // Each corner of the view's screen rectangle is turned into map coordinates, clockwise
            // from top left and separated by ";".
            f.fencingdesc = corner(r.left, r.top) + ";" + corner(r.right, r.top) + ";" + corner(r.right, r.bottom) + ";" + corner(r.left, r.bottom);
        }
        disposables.add(mapModel.saveFencing(terminal, f).subscribe(done(R.string.fencing_saved), error()));
    }

    @Click(R.id.delete_tv)
    void delete() {
        // Does nothing until load has found a fence.
        if (editing != null) disposables.add(mapModel.deleteFencing(terminal, editing).subscribe(done(R.string.fencing_deleted), error()));
    }

    /** "lat,lng" (degrees ×1E6) of a point of the fence view, which covers the map. */
    private String corner(int x, int y) {
        LatLng p = aMap.getProjection().fromScreenLocation(new Point(x, y));
        // Rounds to whole millionths of a degree, so a latitude of 39.908722 is written as
        // 39908722.
        return Math.round(p.latitude * 1E6) + "," + Math.round(p.longitude * 1E6);
    }

    /** Parses a "lat,lng" (degrees ×1E6) corner as written by {@link #corner}. */
    private LatLng cornerLatLng(String s) {
        String[] p = s.split(",");
        // Reverses corner, so 39908722 becomes 39.908722. trim accepts spaces around each number.
        return new LatLng(Long.parseLong(p[0].trim()) / 1E6, Long.parseLong(p[1].trim()) / 1E6);
    }

    private Consumer<Boolean> done(final int okText) {
        return new Consumer<Boolean>() {
            @Override
            public void accept(Boolean ok) throws Exception {
                // A false answer shows fencing_failed and skips the reload.
                PromptUtil.toast(FencingActivity.this, ok ? okText : R.string.fencing_failed);
                if (ok) load();
            }
        };
    }

    private Consumer<Throwable> error() {
        return new Consumer<Throwable>() {
            @Override
            public void accept(Throwable throwable) throws Exception {
                // Any model error shows the same no-connection message.
                PromptUtil.toast(FencingActivity.this, R.string.app_no_connection);
            }
        };
    }

    @Override
    protected void onDestroy() {
        // Disposed before super, so pending replies no longer reach the map or the views.
        disposables.dispose();
        super.onDestroy();
    }
}
