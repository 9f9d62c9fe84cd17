/*
 * Scroll view that passes each scroll change to a listener as the new and old vertical offsets.
 * Because the listener field is static, every instance of this class reports to the same listener,
 * the last one set.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.obdevex.kids.ui.home.OnObserveScrollChangedListener2;

public class ObserveScrollView2 extends ScrollView {
    /**
     * Shared across all instances of this class; the latest setOnScrollChangedListener2 call wins,
     * and the reference outlives the view until replaced.
     */
    static OnObserveScrollChangedListener2 onScrollChangedListener;

    public ObserveScrollView2(Context context) {
        super(context);
    }

    public ObserveScrollView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserveScrollView2(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener2(OnObserveScrollChangedListener2 listener) {
        onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Nothing is reported until a listener is set; the horizontal offsets are dropped.
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(t, oldt);
        }
    }
}
