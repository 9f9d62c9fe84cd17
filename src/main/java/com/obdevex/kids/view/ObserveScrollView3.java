/*
 * Scroll view that forwards each scroll change as the new and old vertical offsets to a single
 * listener. The listener is stored statically, so setting it on one instance affects every
 * instance of this class.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ScrollView;

import com.obdevex.kids.ui.home.OnObserveScrollChangedListener3;

public class ObserveScrollView3 extends ScrollView {
    /**
     * Static field: any instance's setter overwrites it for all instances, and it keeps the
     * listener alive until replaced.
     */
    static OnObserveScrollChangedListener3 onScrollChangedListener;

    public ObserveScrollView3(Context context) {
        super(context);
    }

    public ObserveScrollView3(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public ObserveScrollView3(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollChangedListener3(OnObserveScrollChangedListener3 listener) {
        onScrollChangedListener = listener;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        // Runs only with a listener set, and passes just the vertical offsets.
        if (onScrollChangedListener != null) {
            onScrollChangedListener.onScrollChanged(t, oldt);
        }
    }
}
