/*
 * Turns a watcher list into a RecyclerView of phone numbers, leaving out the entry whose
 * careuserid equals the current user id from AppDefault. setData filters first and hands only the
 * remaining entries to SimpleAdapter, so positions passed to getItemData refer to the filtered
 * list. Each row is a single TextView inflated from item_invite and bound to the entry's phone
 * number.
 */
package com.obdevex.kids.ui.phonebook;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.R;
import com.obdevex.kids.network.response.QueryWatcherListResult;
import com.obdevex.kids.utils.AppDefault;
import com.obdevex.kids.view.SimpleAdapter;

import java.util.ArrayList;
import java.util.List;

public class ChangeOwnerAdapter extends SimpleAdapter<QueryWatcherListResult.Data, ChangeOwnerAdapter.ViewHolder> {
    public ChangeOwnerAdapter(LayoutInflater inflater) {
        super(inflater);
    }

    @Override
    public void setData(List<QueryWatcherListResult.Data> list) {
        ArrayList<QueryWatcherListResult.Data> contacts = new ArrayList<>();
        String userid = new AppDefault().getUserid();
        for (QueryWatcherListResult.Data data : list) {
            // equals is called on careuserid, so every entry must have a non-null careuserid.
            if (!data.careuserid.equals(userid)) {
                contacts.add(data);
            }
        }
        super.setData(contacts);
    }

    @Override
    public QueryWatcherListResult.Data getItemData( int position) {
        return list.get(position);
    }

    @Override
    protected ViewHolder createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType) {
        // The cast requires the root of item_invite to be a TextView.
        TextView view = (TextView) inflater.inflate(R.layout.item_invite, parent, false);
        return new ViewHolder(view);
    }

    @Override
    protected void bindViewHolder(QueryWatcherListResult.Data data, ViewHolder holder, int position) {
        holder.tv.setText(data.phone.phonenumber);
    }

    public static class ViewHolder extends RecyclerView.ViewHolder{
        public TextView tv;

        public ViewHolder(TextView itemView) {
            super(itemView);
            this.tv = itemView;
        }
    }
}
