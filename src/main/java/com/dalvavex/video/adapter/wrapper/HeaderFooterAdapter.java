/*
 * Wraps another RecyclerView adapter and places header views before its rows and footer views
 * after them. Each header or footer view gets its own view type key, counting up from 100000 for
 * headers and 200000 for footers. Positions fall into three ranges: headers, then inner rows
 * shifted by the header count, then footers. Header and footer holders are built straight from the
 * stored views and never bound, while inner rows are created and bound by the inner adapter. On
 * grid layouts, headers and footers span the full width.
 */
package com.dalvavex.video.adapter.wrapper;

import android.support.v4.util.SparseArrayCompat;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;

import com.dalvavex.video.adapter2.ListViewHolder;

/**
 * Header和Footer的Adapter封装
 */

public class HeaderFooterAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private static final int HEADER_KEY_BASE = 100000;
    private static final int FOOTER_KEY_BASE = 200000;
    private SparseArrayCompat<View> headers;
    private SparseArrayCompat<View> footers;
    private RecyclerView.Adapter innerAdapter;

    public HeaderFooterAdapter(RecyclerView.Adapter innerAdapter) {
        headers = new SparseArrayCompat<>();
        footers = new SparseArrayCompat<>();
        this.innerAdapter = innerAdapter;
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        // A viewType found in either map is a header or footer key. Inner view types must
        // therefore stay clear of these keys, or their rows would be built from a header view.
        if (headers.get(viewType) != null) {
            return ListViewHolder.fromView(parent.getContext(), headers.get(viewType));
        } else if (footers.get(viewType) != null) {
            return ListViewHolder.fromView(parent.getContext(), footers.get(viewType));
        }

        return innerAdapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public int getItemViewType(int position) {
        if (isHeaderPosition(position)) {
            // Keys are added in ascending order, so index position is the header added at that
            // place; the second header, for example, has key 100001.
            return headers.keyAt(position);
        } else if (isFooterPosition(position)) {
            // Example: with 2 headers, 5 inner rows and 1 footer, position 7 gives index 0 and key
            // 200000.
            return footers.keyAt(position - getHeaderCount() - getInnerItemCount());
        }
        return innerAdapter.getItemViewType(position - getHeaderCount());
    }

    private int getInnerItemCount() {
        return innerAdapter.getItemCount();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        // Header and footer holders wrap fixed views, so there is nothing to bind.
        if (isHeaderPosition(position)) {
            return;
        } else if (isFooterPosition(position)) {
            return;
        }

        int adjPos = position - getHeaderCount();
        innerAdapter.onBindViewHolder(holder, adjPos);
    }

    @Override
    public int getItemCount() {
        return getHeaderCount() + getFooterCount() + getInnerItemCount();
    }

    @Override
    public void onAttachedToRecyclerView(RecyclerView recyclerView) {
        // Headers and footers get the full span count. Inner positions are left to the lookup
        // installed before this one, or get 1 if there was none.
        SpanUtils.attachSpanSizeLookup(innerAdapter, recyclerView, new SpanUtils.SpanSizeProvider() {
            @Override
            public int getSpanSize2(GridLayoutManager gridLayoutManager, GridLayoutManager.SpanSizeLookup originalLookup,
                                    int position) {
                int itemType = getItemViewType(position);
                if (headers.get(itemType) != null) {
                    return gridLayoutManager.getSpanCount();
                } else if (footers.get(itemType) != null) {
                    return gridLayoutManager.getSpanCount();
                } else if (originalLookup != null) {
                    return originalLookup.getSpanSize(position - getHeaderCount());
                } else {
                    return 1;
                }
            }
        });
    }

    /**
     * Staggered grids have no span lookup, so full width is set on the holder's layout params as
     * it attaches.
     */
    @Override
    public void onViewAttachedToWindow(RecyclerView.ViewHolder holder) {
        innerAdapter.onViewAttachedToWindow(holder);
        int position = holder.getLayoutPosition();
        if (isHeaderPosition(position) || isFooterPosition(position)) {
            SpanUtils.setFullSpan(holder);
        }
    }

    private boolean isHeaderPosition(int pos) {
        return pos < getHeaderCount();
    }

    private boolean isFooterPosition(int pos) {
        return pos >= getHeaderCount() + getInnerItemCount();
    }

    public void addHeader(View view) {
        // Keys follow the current count, so each new header gets the next key.
        headers.put(headers.size() + 100000, view);
    }

    public void addFooter(View view) {
        footers.put(footers.size() + 200000, view);
    }

    public int getHeaderCount() {
        return headers.size();
    }

    public int getFooterCount() {
        return footers.size();
    }

    public RecyclerView.Adapter getInnerAdapter() {
        return innerAdapter;
    }

    /**
     * i is an inner-adapter index. After the removal every inner row is marked changed, so rows
     * bound with old positions are bound again. For example, with 2 headers, removing inner row 3
     * removes adapter position 5.
     */
    public void notifyInnerItemRemoved(int i) {
        notifyItemRemoved(i + getHeaderCount());
        notifyItemRangeChanged(getHeaderCount(), getItemCount() - getHeaderCount() - getFooterCount());
    }
}
