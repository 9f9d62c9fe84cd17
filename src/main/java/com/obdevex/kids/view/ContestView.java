/*
 * Builds a vertical list of plain text rows from contest results, rebuilding every row on each
 * setData call.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.obdevex.kids.network.response.QueryGameBSResult;

import java.util.List;

/**
 * The step contest's ranking: one row per player ("order. name steps"), the watch's own row in bold.
 */
public class ContestView extends LinearLayout {
    public ContestView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    public void setData(List<QueryGameBSResult.GameInfo> list) {
        // Old rows go first, so a null list leaves the view empty rather than stale.
        removeAllViews();
        if (list == null) return;
        for (QueryGameBSResult.GameInfo info : list) {
            TextView row = new TextView(getContext());
            row.setText(info.order + ". " + info.name + "  " + info.countstep + "步");
            // Only an ifoneself value of 1 makes the row bold; any other value keeps the default
            // face.
            if (info.ifoneself == 1) row.setTypeface(Typeface.DEFAULT_BOLD);
            addView(row);
        }
    }
}
