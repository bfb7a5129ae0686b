/*
 * Shows the stored search history in a ListView and keeps it in step with storage. After inflation
 * it creates the adapter, registers itself for delete and clear events, and loads the list. Each
 * change reloads from SearchHelper, builds one normal row per stored entry plus a clear-all row at
 * the end, and hides the whole layout when nothing is stored. A HistoryDataListener receives the
 * new rows, or null when the history is empty.
 */
package com.dalvavex.video.search.history;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvavex.video.R;
import com.dalvavex.video.search.helper.SearchHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 搜索历史布局
 */
public class SearchHistoryLayout extends RelativeLayout implements SearchHistoryAdapter.HistoryChangeListener {

    private ListView listView;
    private SearchHistoryAdapter adapter;
    /**
     * The same list is handed to the adapter in initViews and refilled in place by refreshHistory.
     */
    private List<SearchHistoryItem> items;
    private HistoryDataListener dataListener;

    public interface HistoryDataListener {
        void onHistoryDataChanged(List<SearchHistoryItem> items);
    }

    public void setHistoryDataListener(HistoryDataListener listener) {
        dataListener = listener;
    }

    public SearchHistoryLayout(Context context) {
        this(context, null);
    }

    public SearchHistoryLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchHistoryLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
        // initViews must run first because refreshHistory uses the adapter it creates.
        refreshHistory();
    }

    @Override
    public void onHistoryItemRemoved(SearchHistoryItem data) {
        if (data == null || TextUtils.isEmpty(data.text)) {
            return;
        }
        // remove data item from persistent storage
        SearchHelper.deleteOneSearchHistory(data.text);
        // Reloads from storage so the list matches what deleteOneSearchHistory kept.
        refreshHistory();
    }

    @Override
    public void onHistoryCleared() {
        refreshHistory();
    }

    public void setHistoryItemClickListener(SearchHistoryAdapter.ItemClickListener listener) {
        // Works only after inflation; before onFinishInflate the adapter does not exist yet.
        adapter.setItemClickListener(listener);
    }

    public void refreshHistory() {
        if (items == null) {
            items = new ArrayList<>();
        }
        // Clears the list in place, so the adapter's list is rebuilt rather than replaced.
        items.clear();

        List<String> data = SearchHelper.getSearchHistory();
        if (data != null && data.size() > 0) {
            setVisibility(View.VISIBLE);
            for (int i = 0; i < data.size(); i++) {
                SearchHistoryItem item = new SearchHistoryItem(data.get(i), true);
                items.add(item);
            }
            // The clear-all row is added only when at least one entry exists, so an empty history
            // shows no such button.
            items.add(new SearchHistoryItem(getResources().getString(
                    R.string.search_history_delete_all), SearchHistoryItem.TYPE_CLEAR_ALL, true));
            adapter.setItems(items);

            if (dataListener != null) {
                dataListener.onHistoryDataChanged(items);
            }
        } else {
            // The adapter still gets the emptied list so that old rows are not left bound while
            // the layout is hidden.
            adapter.setItems(items);
            setVisibility(View.GONE);
            if (dataListener != null) {
                dataListener.onHistoryDataChanged(null);
            }
        }
    }

    private void initViews() {
        listView = (ListView) findViewById(R.id.search_history_listview);
        items = new ArrayList<>();
        adapter = new SearchHistoryAdapter(getContext(), items, new HistoryItemLayoutProvider());
        adapter.setChangeListener(this);
        listView.setAdapter(adapter);
    }
}
