/*
 * Container view that holds the suggestion list and shows itself only while there are suggestions
 * to display. The list and its adapter are created in onFinishInflate. The view must therefore be
 * inflated from a layout containing search_remind_listview before setRemindItemClickListener or
 * showRemind is called; until then remindAdapter is null.
 */
package com.dalvavex.video.search.remind;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvavex.video.R;

import java.util.List;

public class SearchRemindLayout extends RelativeLayout {
    private ListView remindListView;
    private SearchRemindAdapter remindAdapter;

    public SearchRemindLayout(Context context) {
        this(context, null);
    }

    public SearchRemindLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public SearchRemindLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setRemindItemClickListener(SearchRemindAdapter.ItemClickListener l) {
        remindAdapter.setItemClickListener(l);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        initViews();
    }

    private void initViews() {
		remindListView = (ListView) findViewById(R.id.search_remind_listview);
		remindAdapter = new SearchRemindAdapter(getContext(), R.layout.search_remind_item_normal);
		remindListView.setAdapter(remindAdapter);
    }
    public void hide() {
        // Passes null for both keyword and items, which sets the view to GONE and hands null to
        // the adapter.
        showRemind(null, null);
    }

    public void showRemind(String keyword, List<String> itemList) {
        // A null or empty list gives GONE and any entry gives VISIBLE; the adapter receives the
        // keyword and list in both cases.
        if (itemList == null || itemList.size() == 0) {
            this.setVisibility(View.GONE);
        } else {
            this.setVisibility(View.VISIBLE);
        }
        remindAdapter.setKeyword(keyword);
        remindAdapter.setItems(itemList);
    }
}
