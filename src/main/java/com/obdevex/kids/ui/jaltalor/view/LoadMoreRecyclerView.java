/*
 * RecyclerView that asks for the next page while scrolling. It calls onPullUpRefresh and sets
 * loading when every condition holds: no load is in flight, a listener is set, the layout manager
 * is a LinearLayoutManager, the adapter has data with more to come, and the last position (the
 * footer) is visible. The adapter observer clears loading when rows arrive, and a full change also
 * resets noMore. nothingToRefresh ends loading and marks the end of the list.
 */
package com.obdevex.kids.ui.jaltalor.view;

import android.content.Context;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;

/** A list that asks its listener for the next page when its last row (the footer) comes into view. */
public class LoadMoreRecyclerView extends RecyclerView {
    private OnPullUpRefreshListener listener;
    /**
     * Blocks repeated calls while the footer stays visible over many scroll events, until the
     * adapter reports new data or nothingToRefresh runs.
     */
    private boolean loading;
    private final AdapterDataObserver observer = new AdapterDataObserver() {
        @Override
        public void onChanged() {
            loading = false;
            // A full data change, such as a new list, reopens paging. The field is written
            // directly, so no extra footer notify is sent.
            if (getAdapter() instanceof LoadMoreRecycleAdapter) ((LoadMoreRecycleAdapter) getAdapter()).noMore = false;
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            loading = false;
        }
    };

    public LoadMoreRecyclerView(Context context) {
        super(context);
    }

    public LoadMoreRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnPullUpRefreshListener(OnPullUpRefreshListener listener) {
        this.listener = listener;
    }

    /** The last page came back empty: stop loading and say so in the footer. */
    public void nothingToRefresh() {
        loading = false;
        if (getAdapter() instanceof LoadMoreRecycleAdapter) ((LoadMoreRecycleAdapter) getAdapter()).setNoMore(true);
    }

    @Override
    public void setAdapter(Adapter adapter) {
        // The observer moves from the old adapter to the new one, so changes in the old adapter no
        // longer reset loading.
        if (getAdapter() != null) getAdapter().unregisterAdapterDataObserver(observer);
        super.setAdapter(adapter);
        if (adapter != null) adapter.registerAdapterDataObserver(observer);
    }

    @Override
    public void onScrolled(int dx, int dy) {
        super.onScrolled(dx, dy);
        Adapter a = getAdapter();
        if (loading || listener == null || a == null || !(getLayoutManager() instanceof LinearLayoutManager)) return;
        // Adapters of other types skip this check and page on the footer test alone.
        if (a instanceof LoadMoreRecycleAdapter && (((LoadMoreRecycleAdapter) a).getDataSize() == 0 || ((LoadMoreRecycleAdapter) a).noMore)) return;
        // With a header and 10 data rows there are 12 items, so the call fires once position 11 is
        // visible.
        if (((LinearLayoutManager) getLayoutManager()).findLastVisibleItemPosition() == a.getItemCount() - 1) {
            loading = true;
            listener.onPullUpRefresh();
        }
    }
}
