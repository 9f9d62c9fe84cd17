/*
 * Shows the category titles as a grid of buttons and highlights the one the user picked.
 * onItemSelected moves a 1 flag in an eight-slot array from the old position to the new one, then
 * redraws every item. onBindViewHolder reads that flag to choose a filled background with white
 * text or a transparent background with black text. Position 4 uses the left-edge shape, position
 * 7 the right-edge shape, and the other positions up to 7 use the center shape.
 */
package com.obdevex.kids.ui.iknowledge;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.R;

public class ButtonRecycleViewAdapter extends RecyclerView.Adapter<ButtonRecycleViewAdapter.ViewHolder> {

    private String[] titles;
    private LayoutInflater mInflater;
    /**
     * Starts at 0, so the first selection also clears slot 0, which is already 0.
     */
    private int selectedPosition;
    /**
     * One flag per position, where 1 means highlighted. The fixed length means onItemSelected only
     * accepts positions 0 to 7.
     */
    int[] ints = { 0, 0, 0, 0, 0, 0, 0, 0 };

    public ButtonRecycleViewAdapter(Context context, String[] titles) {
        this.mInflater = LayoutInflater.from(context);
        this.titles = titles;
    }

    /**
     * Example: selecting 2 while 5 is selected sets ints[5]=0 and ints[2]=1. notifyDataSetChanged
     * then rebinds every item, so both buttons are restyled in one pass.
     */
    public void onItemSelected(int position) {
        int lastPosition = selectedPosition;
        selectedPosition = position;
        ints[lastPosition] = 0;
        ints[selectedPosition] = 1;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = mInflater.inflate(R.layout.button_list_item, parent,
                false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        holder.textView.setText(titles[position]);

        // Each case checks only its own flag, so the eight titles need no other state. Positions
        // above 7 hit default and get no background or text color set here.
        switch (position) {
        case 0:
        case 1:
        case 2:
        case 3:
        case 5:
        case 6:
            if (ints[position] == 1) {
                holder.view.setBackgroundResource(R.drawable.button_center);
                holder.textView.setTextColor(0xffffffff);
            } else {

                holder.view
                        .setBackgroundResource(R.drawable.button_center_transparent);
                holder.textView.setTextColor(0xff000000);
            }
            break;
        case 4:
            if (ints[position] == 1) {
                holder.view.setBackgroundResource(R.drawable.button_left);
                holder.textView.setTextColor(0xffffffff);
            } else {

                holder.view
                        .setBackgroundResource(R.drawable.button_left_transparent);
                holder.textView.setTextColor(0xff000000);
            }
            break;
        case 7:
            if (ints[position] == 1) {
                holder.view.setBackgroundResource(R.drawable.button_right);
                holder.textView.setTextColor(0xffffffff);
            } else {

                holder.view
                        .setBackgroundResource(R.drawable.button_right_transparent);
                holder.textView.setTextColor(0xff000000);
            }
            break;
        default:
            break;
        }

    }

    @Override
    public int getItemCount() {
        // A null titles array gives an empty list instead of a NullPointerException.
        return titles == null ? 0 : titles.length;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView textView;
        View view;

        /**
         * The root view is kept so the background covers the whole item. The label is found inside
         * it by R.id.button.
         */
        public ViewHolder(View arg0) {
            super(arg0);
            this.view = arg0;
            textView = (TextView) view.findViewById(R.id.button);
        }

    }

}
