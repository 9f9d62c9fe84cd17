package com.obdevex.kids.ui.jaltalor.view;

import android.content.Context;
import android.util.AttributeSet;

/** The load-more list for adapters with a header (LoadMoreRecycleAdapter2). */
public class LoadMoreRecyclerView2 extends LoadMoreRecyclerView {
    public LoadMoreRecyclerView2(Context context) {
        super(context);
    }

    public LoadMoreRecyclerView2(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
