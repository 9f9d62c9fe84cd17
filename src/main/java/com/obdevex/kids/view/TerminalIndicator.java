/*
 * Shows a position as "index/total" text, with the total kept from the two-argument setData for
 * later one-argument calls.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.support.v7.widget.AppCompatTextView;
import android.util.AttributeSet;

/**
 * "index/total" under the watch pager; hidden with a single watch.
 */
public class TerminalIndicator extends AppCompatTextView {
    private int total;

    public TerminalIndicator(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(int index, int total) {
        this.total = total;
        setData(index);
    }

    public void setData(int index) {
        setText(index + "/" + total);
        // With one watch or none, for example 1/1, the view turns INVISIBLE but keeps its space in
        // the layout.
        setVisibility(total > 1 ? VISIBLE : INVISIBLE);
    }
}
