/*
 * Wraps a ListView of related videos in a RelativeLayout. Two XML attributes, read before the
 * views are built, decide whether the list sits inside a PullRefreshLayout and whether it gets a
 * load-more footer. Pull-to-refresh, reaching the bottom while idle, and row taps are each
 * forwarded to one SuggestListCallback. The loadingMore flag is raised when a load-more request
 * goes out and is cleared only by setData, so the caller must deliver the next page through
 * setData before another request can fire.
 */
package com.dalvavex.video.ui.suggestlist;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.dalvavex.video.R;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.widget.pulltorefresh.PullRefreshLayout;

import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class VideoSuggestList extends RelativeLayout  implements OnVideoItemClickListener{
    protected PullRefreshLayout pullRefreshLayout;
    protected View footerView;
    private ListView listView;
    private VideoRelateListAdapter adapter;
    protected boolean topPullRefresh = false;
    protected boolean bottomLoadMore = false;
    private boolean reachedEnd = false;
    protected AtomicBoolean loadingMore = new AtomicBoolean(false);
    private SuggestListCallback listener;

    /**
     * Built from code, both attributes stay false, which gives a plain list with no refresh
     * wrapper and no footer.
     */
    public VideoSuggestList(Context context) {
        super(context);
        initViews(context);
    }

    public VideoSuggestList(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Attributes must be read before initViews, because initViews decides from topPullRefresh
        // and bottomLoadMore which views to create.
        readAttributes(context, attrs);
        initViews(context);
    }

    public void setCallback(SuggestListCallback listener) {
        this.listener = listener;
    }

    public void setData(List<VideoResInfo> items){
        // A null or empty list is ignored entirely, so the adapter keeps its old items and
        // loadingMore and the refresh spinner stay as they were.
        if(items == null || items.size() == 0){
            return;
        }
        adapter.setItems(items);
        loadingMore.set(false);
        if (pullRefreshLayout != null) {
            pullRefreshLayout.setRefreshing(false, true);
        }
    }

    protected void readAttributes(Context context, AttributeSet attrs){
        if(context == null || attrs == null){
            return ;
        }
        TypedArray typedArray = context.getTheme()
                .obtainStyledAttributes(attrs, R.styleable.VideoSuggestList, 0, 0);
        try{
           topPullRefresh = typedArray.getBoolean(R.styleable.VideoSuggestList_TopPullRefresh, false);
           bottomLoadMore = typedArray.getBoolean(R.styleable.VideoSuggestList_BottomLoadMore, false);
        } catch (Exception e){

        } finally {
            // The TypedArray is recycled in every case, whether or not reading the flags throws.
            typedArray.recycle();
        }
    }

    protected void initViews(Context context){
        // Inflated without a parent, so the layout params passed to addView below decide its size.
        listView = (ListView)LayoutInflater.from(context).inflate(R.layout.common_list_view, null, false);

        if(topPullRefresh){
            pullRefreshLayout = new PullRefreshLayout(getContext());
            pullRefreshLayout.wrap(listView);
            pullRefreshLayout.setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
                @Override
                public void onRefresh() {
                    if(listener != null){
                        listener.onRefresh();
                    }
                }
            });
            addView(pullRefreshLayout, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        } else {
            addView(listView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }

        adapter = new VideoRelateListAdapter(getContext(), R.layout.video_relate_list_item);
        adapter.setItemClickListener(this);
        listView.setAdapter(adapter);
        if(bottomLoadMore){
            footerView = LayoutInflater.from(context).inflate(R.layout.common_list_foot, null);
            listView.addFooterView(footerView);
            listView.setOnScrollListener(new ListView.OnScrollListener(){
                @Override
                public void onScrollStateChanged(AbsListView view, int scrollState) {
                    if (canLoadMore(view, scrollState)) {
                        loadMore();
                    }
                }

                @Override
                public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                    // The end counts as reached once the visible range covers the total, and that
                    // total includes the footer: first 5 with 6 visible and total 11 gives 11 >=
                    // 11.
                    if(firstVisibleItem + visibleItemCount >= totalItemCount){
                        reachedEnd = true;
                    } else{
                        reachedEnd = false;
                    }
                }
            });
        }
    }

    /**
     * Loading is triggered only when scrolling settles to idle at the end and no earlier request
     * is still outstanding.
     */
    protected boolean canLoadMore(AbsListView view, int scrollState){
        if(scrollState != AbsListView.OnScrollListener.SCROLL_STATE_IDLE){
            return false;
        }
        return reachedEnd && !loadingMore.get();
    }

    protected void loadMore(){
        if(listener != null){
            listener.onLoadMore();
            // A request is marked outstanding only when a callback received it; setData clears the
            // mark.
            loadingMore.set(true);
        }
    }

    @Override
    public void onItemClick(VideoResInfo info, int itemType) {
        // The item type from the adapter is ignored, and only the info reaches the callback.
        if(listener != null){
            listener.onVideoClick(info);
        }
    }
}
