/*
 * Image button that flips between fence type 1 and type 2 on each click, swaps its icon to match,
 * and emits the new type through the observable from getType. setType sets the starting type and
 * icon without emitting anything.
 */
package com.obdevex.kids.view.fencing;

import android.content.Context;
import android.support.v7.widget.AppCompatImageView;
import android.util.AttributeSet;

import com.obdevex.kids.R;
import com.jakewharton.rxbinding2.view.RxView;

import io.reactivex.Observable;
import io.reactivex.annotations.NonNull;
import io.reactivex.functions.Function;

import java.util.concurrent.TimeUnit;

public class FencingTypeView extends AppCompatImageView implements IFencingTypeView {
    public FencingTypeView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public FencingTypeView(Context context) {
        super(context);
    }

    public FencingTypeView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /**
     * Current type. Only 1 is tested, so any other value shows the type-2 icon and flips to 1 on
     * the next click.
     */
    int fencingType;

    @Override
    public Observable<Integer> getType() {
        // throttleFirst keeps only the first click in each 1000 ms window, so rapid taps flip the
        // type once.
        return RxView.clicks(this).throttleFirst(1000, TimeUnit.MILLISECONDS).map(new Function<Object, Integer>() {
            @Override
            public Integer apply(@NonNull Object o) throws Exception {
                if (fencingType == 1) {
                    fencingType = 2;
                    setImageResource(R.drawable.icon_fencing_change1);
                } else {
                    fencingType = 1;
                    setImageResource(R.drawable.icon_fencing_change2);
                }
                return fencingType;
            }
        });
    }

    @Override
    public void setType(int type) {
        fencingType = type;
        if (type == 1) {
            setImageResource(R.drawable.icon_fencing_change2);
        } else {
            setImageResource(R.drawable.icon_fencing_change1);
        }
    }


}
