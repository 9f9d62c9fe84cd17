/*
 * Image button that lets the user pick a map type from a popup and reports each pick as an Rx
 * stream. setType records the current type and builds the popup with the matching radio button
 * checked. It must run before the first click, because showDialog uses that popup. getType
 * throttles clicks to one per second and turns each one into an observable that emits a type on
 * every radio change and completes when the popup is dismissed.
 */
package com.obdevex.kids.view.fencing;

import android.content.Context;
import android.graphics.Rect;
import android.support.annotation.IdRes;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;
import android.widget.PopupWindow;
import android.widget.RadioGroup;

import com.obdevex.kids.R;
import com.obdevex.kids.dialog.MapUiSettingsPop;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.ObservableSource;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class MapTypeView extends AppCompatImageView implements IMapTypeView {

    MapUiSettingsPop mapUiSettingsPop;

    public MapTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public MapTypeView(Context context) {
        super(context);
    }

    public MapTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }


    @Override
    public Observable<Integer> getType() {

        // flatMap merges the per-click streams, so one subscription to getType receives picks from
        // every later click.
        return RxView.clicks(this).throttleFirst(1000, TimeUnit.MILLISECONDS)
                .flatMap(new Function<Object, ObservableSource<Integer>>() {
                    @Override
                    public ObservableSource<Integer> apply(@NonNull Object o) throws Exception {
                        return showDialog();
                    }
                });
    }

    /**
     * Shared by setType and the radio listener; a pick overwrites the value setType stored.
     */
    int mapType;

    private ObservableSource<Integer> showDialog() {
        return Observable.create(new ObservableOnSubscribe<Integer>() {
            @Override
            public void subscribe(@NonNull final ObservableEmitter<Integer> e) throws Exception {
                // Listeners are set again on each subscription, replacing those from an earlier
                // click on the same popup.
                mapUiSettingsPop.setListener(new RadioGroup.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                        // Maps 2D to 0, 3D to 1 and satellite to 2, matching setType; an unknown
                        // id leaves mapType unchanged and emits it again.
                        switch (checkedId) {
                            case R.id.uisettings_2d_btn:
                                mapType = 0;
                                break;
                            case R.id.uisettings_3d_btn:
                                mapType = 1;
                                break;
                            case R.id.uisettings_satellite_btn:
                                mapType = 2;
                                break;
                        }
                        // The disposed checks stop the emitter once the subscriber is gone.
                        if (!e.isDisposed()) {
                            e.onNext(mapType);
                        }
                    }
                });
                mapUiSettingsPop.setOnDismissListener(new PopupWindow.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        if (!e.isDisposed()) {
                            e.onComplete();
                        }
                    }
                });
                showPop();
            }
        });
    }

    private void showPop() {
        Rect rect = new Rect();
        getGlobalVisibleRect(rect);
        // The y offset of minus height plus top padding lifts the popup over the view: height 120
        // and padding 20 give an offset of -100.
        mapUiSettingsPop.showAsDropDown(MapTypeView.this, 0,
                -getHeight() + getPaddingTop());
    }

    @Override
    public void setType(int type) {
        mapType = type;
        // Any type other than 1 or 2 checks the 2D button.
        int checkedID = R.id.uisettings_2d_btn;
        if (mapType == 1) {
            checkedID = R.id.uisettings_3d_btn;
        } else if (mapType == 2) {
            checkedID = R.id.uisettings_satellite_btn;
        }
        // Builds a new popup on each call, so a popup already shown keeps its own listeners.
        mapUiSettingsPop = MapUiSettingsPop.newInstance(getContext(), checkedID);
    }
}
