/*
 * While headView is set, position 0 becomes TYPE_HEADER and headerCount adds one row, so the
 * footer and every data position move down by one.
 */
package com.obdevex.kids.ui.jaltalor.view;

import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

/** LoadMoreRecycleAdapter with a header row at position 0; onBindView gets the list position. */
public abstract class LoadMoreRecycleAdapter2<VH extends RecyclerView.ViewHolder> extends LoadMoreRecycleAdapter<VH> {
    static final int TYPE_HEADER = -101;
    private View headView;

    public void setHeaderView(View headView) {
        this.headView = headView;
        // A full refresh is needed because adding or removing the header shifts every position and
        // the item count.
        notifyDataSetChanged();
    }

    public View getHeadView() {
        return headView;
    }

    @Override
    int headerCount() {
        return headView == null ? 0 : 1;
    }

    @Override
    public int getItemViewType(int position) {
        return headView != null && position == 0 ? TYPE_HEADER : super.getItemViewType(position);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            // Each header holder wraps the same headView instance.
            return new RecyclerView.ViewHolder(headView) {
            };
        }
        return super.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // The header row has nothing to bind, so only other rows reach the base binding.
        if (holder.getItemViewType() != TYPE_HEADER) super.onBindViewHolder(holder, position);
    }
}
