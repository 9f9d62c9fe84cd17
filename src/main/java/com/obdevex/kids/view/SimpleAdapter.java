/*
 * Holds an item list for a RecyclerView and hands holder creation and binding to subclasses,
 * passing them the shared LayoutInflater and the item at each position.
 */
package com.obdevex.kids.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter: subclasses make and bind one holder per item.
 */
public abstract class SimpleAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {
    protected final LayoutInflater inflater;
    /**
     * Starts empty so counts work before setData; setData keeps the caller's list object itself,
     * so later changes to it show only after a notify call.
     */
    protected List<T> list = new ArrayList<>();

    public SimpleAdapter(LayoutInflater inflater) {
        this.inflater = inflater;
    }

    protected abstract VH createViewHolder(LayoutInflater inflater, ViewGroup parent, int viewType);

    protected abstract void bindViewHolder(T item, VH holder, int position);

    public void setData(List<T> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    public void update(T item) {
        // indexOf uses the item's equals, so only the first match is redrawn, and an item not in
        // the list changes nothing.
        int index = list.indexOf(item);
        if (index >= 0) notifyItemChanged(index);
    }

    public T getItemData(int position) {
        return list.get(position);
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return createViewHolder(inflater, parent, viewType);
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        bindViewHolder(list.get(position), holder, position);
    }

    @Override
    public int getItemCount() {
        // A null list passed to setData counts as empty here.
        return list == null ? 0 : list.size();
    }
}
