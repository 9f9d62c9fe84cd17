/*
 * Base adapter that appends one footer row after any header rows and the data rows. Subclasses
 * supply the data size, the row holders and the binding. Every row other than the footer has view
 * type 0 and goes to the subclass. noMore only switches the footer text between "loading more" and
 * "no more".
 */
package com.obdevex.kids.ui.jaltalor.view;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.obdevex.kids.R;

/** A list adapter whose last row is a footer telling whether more rows are loading. */
public abstract class LoadMoreRecycleAdapter<VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * This is a negative value, so it cannot clash with the 0 used for data rows.
     */
    static final int TYPE_FOOTER = -100;
    boolean noMore;

    public abstract int getDataSize();

    public abstract VH onCreateViewHolder(ViewGroup parent);

    public abstract void onBindView(VH holder, int position);

    int headerCount() {
        return 0;
    }

    void setNoMore(boolean noMore) {
        // An unchanged flag returns early and avoids redrawing the footer.
        if (this.noMore == noMore) return;
        this.noMore = noMore;
        // getItemCount() - 1 is always the footer. For example, no header and 5 data rows give 6
        // items, with the footer at position 5.
        notifyItemChanged(getItemCount() - 1);
    }

    @Override
    public int getItemCount() {
        // The count is never below 1, because the footer is always counted.
        return headerCount() + getDataSize() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return position == getItemCount() - 1 ? TYPE_FOOTER : 0;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_FOOTER) {
            View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_load_more, parent, false);
            return new RecyclerView.ViewHolder(v) {
            };
        }
        return onCreateViewHolder(parent);
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (holder.getItemViewType() == TYPE_FOOTER) {
            ((TextView) holder.itemView).setText(noMore ? R.string.load_no_more : R.string.load_more);
            // With no data the footer is hidden, so an empty list shows no loading text.
            holder.itemView.setVisibility(getDataSize() == 0 ? View.GONE : View.VISIBLE);
        } else {
            // position is passed on unchanged, so with a header the first data row arrives as 1.
            onBindView((VH) holder, position);
        }
    }
}
