/*
 * Draws a one-pixel divider under each visible row of a RecyclerView: getItemOffsets reserves one
 * pixel below every item, and onDraw paints the drawable into that gap.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.obdevex.kids.R;

/**
 * A 1px line under every row of a vertical list.
 */
public class DividerItemDecoration extends RecyclerView.ItemDecoration {
    private final Drawable divider;

    public DividerItemDecoration(Context context) {
        // The default divider is a flat colour taken from the app's grey background colour
        // resource.
        this(new ColorDrawable(ContextCompat.getColor(context, R.color.color_greybackground)));
    }

    public DividerItemDecoration(Drawable divider) {
        this.divider = divider;
    }

    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
        // One pixel of bottom space per item, the exact band onDraw fills; without it the line
        // would be drawn over the next row.
        outRect.set(0, 0, 0, 1);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            // Spans the list's width inside its left and right padding, from the child's bottom
            // edge down one pixel.
            divider.setBounds(parent.getPaddingLeft(), child.getBottom(), parent.getWidth() - parent.getPaddingRight(), child.getBottom() + 1);
            divider.draw(c);
        }
    }
}
