/*
 * Scroll view that reports each scroll change to a listener as the new and old vertical offsets,
 * leaving out the horizontal ones. The listener lives in a static field, so one listener serves
 * every instance of this class.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.obdevex.kids.ui.home.OnObserveScrollChangedListener1;

public class ObserveScrollView1 extends ScrollView {
    /**
     * Static, so setting it through any instance replaces it for all, and it stays referenced
     * after the view is gone until replaced.
     */
    static OnObserveScrollChangedListener1 onScrollChangedListener;

    public ObserveScrollView1(Context context) {
        super(context);
    }

    public ObserveScrollView1(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserveScrollView1(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener1(OnObserveScrollChangedListener1 listener) {
        onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Skipped while no listener is set; only t and oldt are passed on.
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(t,oldt);
        }
    }
}
