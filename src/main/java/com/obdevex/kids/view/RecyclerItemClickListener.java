/*
 * Passes each touch the RecyclerView sees to a GestureDetector, which maps a single tap or a long
 * press to the row view under the finger and its adapter position, then calls the given listener.
 */
package com.obdevex.kids.view;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;

/**
 * Turns taps and long presses on a list's rows into row positions.
 */
public class RecyclerItemClickListener extends RecyclerView.SimpleOnItemTouchListener {
    public interface OnItemClickListener {
        void onItemClick(View view, int position);

        void onItemLongClick(View view, int position);
    }

    private final GestureDetector detector;

    public RecyclerItemClickListener(Context context, final RecyclerView recyclerView, final OnItemClickListener listener) {
        detector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onSingleTapUp(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                // A tap outside any row is not consumed, so the event goes on to the list as
                // usual.
                if (child == null) return false;
                // The position can be RecyclerView.NO_POSITION (-1) while a row is being removed
                // or laid out, so listeners should check it.
                listener.onItemClick(child, recyclerView.getChildAdapterPosition(child));
                return true;
            }

            @Override
            public void onLongPress(MotionEvent e) {
                View child = recyclerView.findChildViewUnder(e.getX(), e.getY());
                if (child != null) listener.onItemLongClick(child, recyclerView.getChildAdapterPosition(child));
            }
        });
    }

    @Override
    public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
        // True comes back on the finger-up of a tap over a row, making the RecyclerView take that
        // event, so the row's children get a cancel instead of their own click.
        return detector.onTouchEvent(e);
    }
}
