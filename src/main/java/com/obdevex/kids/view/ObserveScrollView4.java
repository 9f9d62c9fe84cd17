/*
 * Scroll view that sends the new and old vertical offsets of every scroll change to one listener.
 * That listener sits in a static field, so all instances of this class share it and the most
 * recent setter call decides it.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.obdevex.kids.ui.home.OnObserveScrollChangedListener4;

public class ObserveScrollView4 extends ScrollView {
    /**
     * Held statically: replaced for every instance by any setter call, and still referenced after
     * the view goes away until overwritten.
     */
    static OnObserveScrollChangedListener4 onScrollChangedListener;

    public ObserveScrollView4(Context context) {
        super(context);
    }

    public ObserveScrollView4(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserveScrollView4(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener4(OnObserveScrollChangedListener4 listener) {
        onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (onScrollChangedListener != null) {
            // Ignored while the listener is null; horizontal movement is not reported.
            onScrollChangedListener.onScrollChanged(t, oldt);
        }
    }
}
