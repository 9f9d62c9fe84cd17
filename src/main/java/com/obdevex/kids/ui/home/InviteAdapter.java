/*
 * Binds a list of watches to invite rows, setting only each row's name text; setData swaps the
 * whole list and rebinds every row.
 */
package com.obdevex.kids.ui.home;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.entities.Terminal;

import java.util.ArrayList;
import java.util.List;

/**
 * Rows of the invite dialog: one watch each, in list order.
 */
public class InviteAdapter extends RecyclerView.Adapter<InviteAdapter.ViewHolder> {
    private final LayoutInflater inflater;
    /**
     * Starts empty, so the dialog shows no rows until setData is called.
     */
    private List<Terminal> list = new ArrayList<>();

    public InviteAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    public void setData(List<Terminal> list) {
        // The caller's list is kept as given, so later changes to it appear when rows are next
        // bound.
        this.list = list;
        notifyDataSetChanged();
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(inflater.inflate(R.layout.item_invite, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // Only the name is bound; rows keep no other state.
        holder.name_tv.setText(list.get(position).name);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final TextView name_tv;

        ViewHolder(View itemView) {
            super(itemView);
            name_tv = (TextView) itemView; // item_invite is one TextView (ChangeOwnerAdapter reads it so too)
        }
    }
}
