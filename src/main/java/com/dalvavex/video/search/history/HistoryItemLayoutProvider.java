/*
 * Maps each history row's item type to one of three adapter view types and a layout; the view type
 * numbers 0, 1 and 2 equal SearchHistoryItem's TYPE constants, and SearchHistoryAdapter relies on
 * this when it compares getItemViewType with those constants.
 */
package com.dalvavex.video.search.history;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.ViewTypeSelector;

public class HistoryItemLayoutProvider implements ViewTypeSelector<SearchHistoryItem> {
    public static final int VIEW_TYPE_NORMAL = 0;
    public static final int VIEW_TYPE_MORE = 1;
    public static final int VIEW_TYPE_CLEAR_ALL = 2;
    public static final int VIEW_TYPE_COUNT = 3;

    @Override
    public int getLayoutId(int position, SearchHistoryItem data) {
        int type = getItemType(position, data);
        if (VIEW_TYPE_MORE == type) {
            return R.layout.search_history_item_more;
        } else if (VIEW_TYPE_CLEAR_ALL == type) {
            // The clear-all row reuses the "more" layout, which is why the adapter writes its text
            // into search_history_more.
            return R.layout.search_history_item_more;
        } else {
            return R.layout.search_history_item_normal;
        }
    }

    @Override
    public int getItemType(int position, SearchHistoryItem data) {
        // Any type other than the two special ones falls back to the normal row.
        if (SearchHistoryItem.TYPE_MORE == data.type) {
            return VIEW_TYPE_MORE;
        }
        if (SearchHistoryItem.TYPE_CLEAR_ALL == data.type) {
            return VIEW_TYPE_CLEAR_ALL;
        }
        return VIEW_TYPE_NORMAL;
    }

    @Override
    public int getTypeCount() {
        return VIEW_TYPE_COUNT;
    }
}
