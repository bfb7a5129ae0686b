/*
 * Binds search history rows and routes their clicks: a normal row reports a selection to an
 * ItemClickListener and a tap on its delete icon to a HistoryChangeListener, the "more" row
 * reveals hidden rows, and the clear-all row wipes both the shown list and the stored history.
 * Rows whose visible flag is false are bound but hidden with GONE. Row kinds come from the
 * ViewTypeSelector passed in, here HistoryItemLayoutProvider, whose view type numbers match
 * SearchHistoryItem's TYPE constants.
 */
package com.dalvavex.video.search.history;

import android.content.Context;
import android.view.View;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.adapter.ViewTypeSelector;
import com.dalvavex.video.search.helper.SearchHelper;

import java.util.Iterator;
import java.util.List;

public class SearchHistoryAdapter extends BaseListAdapter<SearchHistoryItem> {

    public interface ItemClickListener {
        void onHistoryItemClick(SearchHistoryItem item);
    }

    public interface HistoryChangeListener {
        void onHistoryItemRemoved(SearchHistoryItem item);
        void onHistoryCleared();
    }

    /**
     * Both listeners are optional; each use checks for null, so rows still respond when none is
     * set.
     */
    private ItemClickListener itemClickListener;
    private HistoryChangeListener changeListener;

    public void setItemClickListener(ItemClickListener listener) {
        itemClickListener = listener;
    }

    public void setChangeListener(HistoryChangeListener listener) {
        changeListener = listener;
    }

    public SearchHistoryAdapter(Context c, List<SearchHistoryItem> data, ViewTypeSelector<SearchHistoryItem> typeSelector) {
        super(c, data, typeSelector);
    }

    @Override
    public void bindHolder(final ViewHolder holder, final SearchHistoryItem item) {
        if (item.visible) {
            // Visibility is set again on each bind because a reused row may have been hidden for
            // an earlier item.
            holder.getRootView().setVisibility(View.VISIBLE);

            // The view type is compared with SearchHistoryItem's type constants, which works
            // because both use the same numbers for the three kinds.
            int type = getItemViewType(holder.getPosition());
            if (SearchHistoryItem.TYPE_MORE == type) {
                holder.setText(R.id.search_history_more, item.text);
            } else if (SearchHistoryItem.TYPE_CLEAR_ALL == type) {
                holder.setText(R.id.search_history_more, item.text);
            } else {
                holder.setText(R.id.search_history_name, item.text);
                // Only normal rows get a delete handler; storage is changed by the listener, not
                // here.
                holder.setOnClickListenerById(R.id.right_icon, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        onDeleteClick(item);
                    }
                });
            }

            holder.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The click is routed on item.type directly rather than on the view type.
                    if (SearchHistoryItem.TYPE_MORE == item.type) {
                        removeMoreItems();
                    } else if (SearchHistoryItem.TYPE_CLEAR_ALL == item.type) {
                        onClearAllClick(holder);
                    } else {
                        handleItemClick(item);
                    }
                }
            });
        } else {
            holder.getRootView().setVisibility(View.GONE);
        }
    }

    private void handleItemClick(SearchHistoryItem item) {
        if (itemClickListener != null) {
            itemClickListener.onHistoryItemClick(item);
        }
        StatHelper.reportActionLabelEvent(AppContextHolder.getContext(),
                "scream_search", "history", "click");
    }


    private void onDeleteClick(SearchHistoryItem item) {
        if (changeListener != null) {
            changeListener.onHistoryItemRemoved(item);
        }
    }

    private void onClearAllClick(ViewHolder holder) {
        // Empties the shown list at once, then clears storage so the next read finds no history.
        items.clear();
        setItems(items);

        SearchHelper.clearSearchHistory();

        if (holder != null && holder.getRootView() != null) {
            // Hides the view two levels above the row, so the whole container disappears without
            // waiting for the listener to refresh.
            View parent = (View) holder.getRootView().getParent();
            if (parent != null) {
                parent = (View) parent.getParent();
                if (parent != null) {
                    parent.setVisibility(View.GONE);
                }
            }
        }

        if (changeListener != null) {
            changeListener.onHistoryCleared();
        }
        StatHelper.reportActionLabelEvent(AppContextHolder.getContext(),
                "scream_search", "history", "clear");
    }

    private void removeMoreItems() {
        // Removes every "more" entry, marks all remaining items visible and rebinds, so the hidden
        // history rows appear.
        Iterator<SearchHistoryItem> iterator = items.iterator();
        while (iterator.hasNext()) {
            SearchHistoryItem item = iterator.next();
            if (SearchHistoryItem.TYPE_MORE == item.type) {
                iterator.remove();
            }
            item.visible = true;
        }
        setItems(items);
    }
}
