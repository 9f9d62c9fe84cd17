package com.obdevex.kids.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A list that takes the full height of its rows, for use inside a scrolling page. */
public class FixHeightRecyclerView extends RecyclerView {
    public FixHeightRecyclerView(Context context) {
        super(context);
    }

    public FixHeightRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
    }
}
