/*
 * A GridView that can show footer cells after the data. When footers exist, the adapter given to
 * setAdapter is wrapped so that positions past the data map to footer views. Adding a footer
 * re-sets the stored adapter, so the wrapper is rebuilt.
 */
package com.dalvavex.video.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.WrapperListAdapter;
import android.database.DataSetObserver;

import java.util.ArrayList;
import java.util.List;

/**
 * GridView，可以在末尾加 footer（每个 footer 占一格，排在数据之后）
 */
public class GridViewWithHeader extends GridView {
    private final List<View> footers = new ArrayList<>();
    /**
     * The caller's unwrapped adapter, kept so the wrapper can be rebuilt when a footer is added.
     */
    private ListAdapter innerAdapter;

    public GridViewWithHeader(Context context) {
        super(context);
    }

    public GridViewWithHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void addFooterView(View footer) {
        footers.add(footer);
        if (innerAdapter != null) {
            // Re-setting the adapter rebuilds the wrapper so the new footer appears. Before any
            // adapter is set, the footer is only stored.
            setAdapter(innerAdapter);
        }
    }

    @Override
    public void setAdapter(final ListAdapter adapter) {
        innerAdapter = adapter;
        if (adapter == null || footers.isEmpty()) {
            // With no adapter or no footers, the adapter is used as is, without a wrapper.
            super.setAdapter(adapter);
            return;
        }
        super.setAdapter(new FooterAdapter(adapter));
    }

    private class FooterAdapter implements WrapperListAdapter {
        private final ListAdapter inner;

        FooterAdapter(ListAdapter inner) {
            this.inner = inner;
        }

        @Override
        public ListAdapter getWrappedAdapter() {
            return inner;
        }

        @Override
        public boolean areAllItemsEnabled() {
            // Returns false because footer cells are never enabled.
            return false;
        }

        @Override
        public boolean isEnabled(int position) {
            // Footer positions are disabled and cannot be clicked or selected.
            return position < inner.getCount() && inner.isEnabled(position);
        }

        @Override
        public void registerDataSetObserver(DataSetObserver observer) {
            // Observers go to the inner adapter, so its notifyDataSetChanged refreshes the grid.
            inner.registerDataSetObserver(observer);
        }

        @Override
        public void unregisterDataSetObserver(DataSetObserver observer) {
            inner.unregisterDataSetObserver(observer);
        }

        @Override
        public int getCount() {
            // For example, 5 data items plus 2 footers gives 7 cells.
            return inner.getCount() + footers.size();
        }

        @Override
        public Object getItem(int position) {
            // Footers have no item; their id is -1.
            return position < inner.getCount() ? inner.getItem(position) : null;
        }

        @Override
        public long getItemId(int position) {
            return position < inner.getCount() ? inner.getItemId(position) : -1;
        }

        @Override
        public boolean hasStableIds() {
            return inner.hasStableIds();
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            if (position < inner.getCount()) {
                return inner.getView(position, convertView, parent);
            }
            // In that example, position 6 maps to footers.get(6 - 5), which is the second footer.
            return footers.get(position - inner.getCount());
        }

        @Override
        public int getItemViewType(int position) {
            // The ignore type keeps footer views out of the recycler, so they are never handed
            // back as convertView for data cells.
            return position < inner.getCount() ? inner.getItemViewType(position) : IGNORE_ITEM_VIEW_TYPE;
        }

        @Override
        public int getViewTypeCount() {
            // Footers use the ignore type, so they need no view type of their own.
            return inner.getViewTypeCount();
        }

        @Override
        public boolean isEmpty() {
            // Only the data counts toward emptiness. An adapter with no data still reports empty
            // even when footers are present.
            return inner.isEmpty();
        }
    }
}
