/*
 * Shows one category's videos in a two-column staggered grid wrapped by pull-to-refresh. The
 * category comes from the arguments set by newInstance and read in onCreate. The data loader is a
 * TabStateStore built from a CategoryLoader and a CacheDataLoader keyed by categoryName. Cached
 * rows arrive in onDataLoaded, and network pages arrive in onResponse, which either appends them
 * or replaces the list and cache. Pull-to-refresh reloads in the "up" direction, while scrolling
 * near the end, or tapping the footer retry button, loads in the "down" direction. videoList is
 * the shared state that refreshContent pushes into the adapter.
 */
package com.dalvavex.video.video.recycler;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SimpleItemAnimator;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.wrapper.HeaderFooterAdapter;
import com.dalvavex.video.base.BaseRecyclerFragment;
import com.dalvavex.video.base.dataloader.ApiUrlBuilder;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.cache.CacheDataLoader;
import com.dalvavex.video.datamanager.cache.VideoCacheManager;
import com.dalvavex.video.datamanager.loader.VideoListParser;
import com.dalvavex.video.util.RelatedIdsHelper;
import com.dalvavex.video.sdkconfig.UrlBuilder;
import com.dalvavex.video.video.TabStateStore;
import com.dalvavex.video.video.VideoListLoadCallback;
import com.dalvavex.video.video.VideoListScrollCallback;
import com.dalvavex.video.video.category.CategoryLoader;
import com.dalvavex.video.widget.pulltorefresh.PullRefreshLayout;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 瀑布流视频列表
 */
public class VideoRecyclerFragment extends BaseRecyclerFragment implements VideoListLoadCallback, VideoListScrollCallback {

    private static final String TAG = "VideoRecyclerFragment";

    /**
     * The direction strings are passed into the list URL built by createLoader.
     */
    private static final String DIRECTION_UP = "up";
    private static final String DIRECTION_DOWN = "down";

    private static final String ARG_CATEGORY = "tab_bundle_category";               //分类名
    private static final String ARG_CATEGORY_ID = "tab_bundle_category_id";         //分类id
    private static final String ARG_COLUMNS = "tab_bundle_columns";

    /**
     * Created in the constructor, filled by the loader callbacks and cleared in releaseResources.
     */
    private List<VideoResInfo> videoList;

    private HeaderFooterAdapter adapter;
    private StaggeredGridLayoutManager layoutManager;
    private String categoryName;
    private int categoryId = -1;
    private int columns = 0;

    /**
     * Stores the values in the fragment arguments, so onCreate can read them again when the
     * fragment is recreated.
     */
    public static VideoRecyclerFragment newInstance(int categoryId, String categoryName, int columns) {
        VideoRecyclerFragment fragment = new VideoRecyclerFragment();
        Bundle bundle = new Bundle();
        bundle.putString(ARG_CATEGORY, categoryName);
        bundle.putInt(ARG_COLUMNS, columns);
        bundle.putInt(ARG_CATEGORY_ID, categoryId);
        fragment.setArguments(bundle);
        return fragment;
    }

    public VideoRecyclerFragment() {
        videoList = new ArrayList<>();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        categoryName = getArguments().getString(ARG_CATEGORY);
        categoryId = getArguments().getInt(ARG_CATEGORY_ID, -1);
        columns = getArguments().getInt(ARG_COLUMNS, 0);
        // A missing name falls back to one built from the id, so id 7 gives "TAB_7". The name keys
        // the cache table and the request's category parameter.
        if (TextUtils.isEmpty(categoryName) && categoryId >= 0) {
            categoryName = "TAB_" + categoryId;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    protected void loadDataIfEmpty() {
        super.loadDataIfEmpty();
        StatHelper.reportActionEvent(AppContextHolder.getContext(), "scream_load", "load_2_1");
    }

    @Override
    protected void initRecyclerView(RecyclerView recyclerView) {
        // The span count is fixed at 2, and the columns argument only goes into the request URL.
        layoutManager = new StaggeredGridLayoutManager(2, StaggeredGridLayoutManager.VERTICAL);
        // With gap handling off, columns are not rebalanced by themselves, so
        // onListScrollStateChanged triggers that near the top.
        layoutManager.setGapStrategy(StaggeredGridLayoutManager.GAP_HANDLING_NONE);
        recyclerView.setLayoutManager(layoutManager);
        ((SimpleItemAnimator) (recyclerView.getItemAnimator())).setSupportsChangeAnimations(false);
        // contentContainer becomes the pull-to-refresh wrapper, and every later cast to
        // PullRefreshLayout depends on this.
        contentContainer = new PullRefreshLayout(getActivity());
        ((PullRefreshLayout) contentContainer).wrap(recyclerView);
        ((PullRefreshLayout) contentContainer).setPaddingHorizontal(DensityUtils.dp2px(getContext(), 2.0F));
        ((PullRefreshLayout) contentContainer).setPaddingVertical(DensityUtils.dp2px(getContext(), 2.0F));


        ((PullRefreshLayout) contentContainer).setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh before the loader exists does nothing.
                if (dataLoader != null) {
                    // The query is replaced before the restart so that the reload uses a freshly
                    // built "up" URL.
                    dataLoader.resetQuery(createLoader(DIRECTION_UP));
                    ((TabStateStore) dataLoader).restart();
                    StatHelper.reportActionEvent(AppContextHolder.getContext(), "scream_load", "load_2_2");
                }
            }
        });
    }

    @Override
    protected void attachFooter(RecyclerView recyclerView, View footerView) {
        // The adapter exists only from here on, and refreshContent does nothing until then.
        VideoRecyclerAdapter videoAdapter = new VideoRecyclerAdapter(getActivity(), R.layout.video_recycler_item);
        adapter = new HeaderFooterAdapter<>(videoAdapter);
        adapter.addFooter(footerView);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected void refreshContent() {
        // The adapter is null before attachFooter and after releaseResources.
        if (adapter != null) {
            ((VideoRecyclerAdapter) (adapter.getInnerAdapter())).setItems(videoList);
            adapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void releaseResources() {
        adapter = null;
        videoList.clear();
        contentContainer = null;
        // Drops this category's cache table along with the in-memory list.
        VideoCacheManager.getInstance().removeTable(categoryName);
    }

    @Override
    protected DataLoader createDataLoader() {
        // The cache loader shares the category name, so cached rows and saved pages use the same
        // table.
        return new TabStateStore(categoryName, createLoader(DIRECTION_UP), new CacheDataLoader(categoryName)) {
            @Override
            protected void onDataLoaded(List<VideoResInfo> dbList) {
                // Cached rows are appended and shown before any network page arrives.
                videoList.addAll(dbList);
                VideoRecyclerFragment.this.refresh(true);
            }

            @Override
            protected void onResponse(JSONObject jsonObject, int source) {
                List<VideoResInfo> datas = VideoListParser.parseVideoList(jsonObject);
                // A null or empty parse result, or a missing list, marks the load as failed, but
                // the refresh steps below still run.
                if (datas == null || datas.isEmpty() || videoList == null) {
                    setLoadState(LOAD_STATE_FAILED);
                } else {           // 正常返回
                    // When buildPageUrl() is true, the page is added to the cache and appended.
                    // Otherwise the cache table and the list are cleared first, so the new page
                    // replaces them.
                    if (buildPageUrl()) {
                        VideoCacheManager.getInstance().saveListTail(categoryName, datas, 10);
                    } else {
                        VideoCacheManager.getInstance().clearTable(categoryName);
                        videoList.clear();
                    }
                    videoList.addAll(datas);
                }

                // Runs for both outcomes: redraw, page statistics, page-size bookkeeping and
                // stopping the refresh spinner.
                VideoRecyclerFragment.this.refresh(true);
                reloadData();
                TabStateStore.appendPageSize(categoryName);
                ((PullRefreshLayout) contentContainer).setRefreshing(false);
            }

            @Override
            public boolean isEmpty() {
                // The loader treats the tab as empty whenever the fragment's list is empty.
                return videoList.isEmpty();
            }

            @Override
            protected void onError(int type) {
                // The spinner is stopped only when buildPageUrl() is false, and the two branches
                // report different error labels.
                VideoRecyclerFragment.this.refresh(false);
                if (!buildPageUrl()) {
                    ((PullRefreshLayout) contentContainer).setRefreshing(false);
                    StatHelper.reportActionEvent(AppContextHolder.getContext(), "scream_error", "timeline_error1");
                } else {
                    StatHelper.reportActionEvent(AppContextHolder.getContext(), "scream_error", "timeline_error2");
                }
                reloadData();
            }
        };
    }

    @Override
    public int getCategoryId() {
        return categoryId;
    }

    @Override
    public void onPageHidden() {

    }

    private ApiUrlBuilder createLoader(String direction) {
        // Each call builds a new URL from the category id, the direction, the column count and the
        // related-id lists.
        String url = UrlBuilder.buildVideoListUrl(categoryId, direction, String.valueOf(columns), RelatedIdsHelper.takePlayClickIds(), RelatedIdsHelper.takeListClickIds(), null);
        return new CategoryLoader(url, categoryName);
    }

    @Override
    protected boolean isViewPagerChild() {
        return true;
    }

    @Override
    protected String getPageId() {
        // For example, category 7 gives page id "DC_rec2_7".
        return "DC_rec2_" + categoryId;
    }

    @Override
    public void onListScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onListScrollStateChanged(recyclerView, newState);
        if (layoutManager != null) {
            // Gets one first-visible position for each span.
            int[] positions = layoutManager.findFirstVisibleItemPositions(null);
            // Span assignments are recomputed only when both top-of-list checks pass for the two
            // spans.
            if (isFirstItemAtTop(recyclerView, 2) && hasZeroWithin(positions, 2)) {
                layoutManager.invalidateSpanAssignments();
            }
        }
    }

    @Override
    protected void loadMoreIfNeeded(int firstComplete, int lastShow, int itemCount) {
        // An item count of 0 or 1 never triggers a load.
        if (itemCount <= 1) {
            return;
        }
        // Loading more happens only in the normal state, so it does not fire again while a request
        // is running or after a failure.
        if (dataLoader != null && dataLoader.getLoadState() == DataLoader.LOAD_STATE_NORMAL) {
            // Starts when the last shown item is within 4 of the end: with 20 items, lastShow must
            // be at least 16.
            if (lastShow >= itemCount - 4) {
                // Switches the query to the "down" direction and restarts the loader at 1.
                dataLoader.resetQuery(createLoader(DIRECTION_DOWN));
                ((TabStateStore) dataLoader).restartAt(1);
                StatHelper.reportActionEvent(AppContextHolder.getContext(), "scream_load", "load_2_3");
            }
        }
    }

    @Override
    public void onClick(View v) {
        // The footer retry restarts at 1 with whatever query is current.
        if (v.getId() == R.id.footer_refresh_retry) {
            ((TabStateStore) dataLoader).restartAt(1);
        } else {
            super.onClick(v);
        }
    }

    @Override
    public void onChannelSelected(boolean bForce) {

        // Selecting the tab before the view and loader exist does nothing.
        if (contentContainer == null || dataLoader == null) {
            return;
        }

        // A selection during a running load is ignored.
        if (dataLoader.getLoadState() == DataLoader.LOAD_STATE_LOADING) {
            return;
        }

        // A forced selection jumps to the top and starts the refresh spinner, while a normal one
        // reloads only if the tab has expired.
        if (bForce) {
            recyclerView.scrollToPosition(0);
            ((PullRefreshLayout) contentContainer).setRefreshing(true, true);
        } else {
            reloadIfFailed();
        }
    }

    /**
     * 需要自动刷新时，回到顶部并刷新
     */
    private void reloadIfFailed() {
        // Reloads only when TabStateStore reports this category as expired.
        if (TabStateStore.isExpired(categoryName)) {
            recyclerView.scrollToPosition(0);
            ((PullRefreshLayout) contentContainer).setRefreshing(true, true);
            TabStateStore.appendPageSize(categoryName);
        }
    }

    private void reloadData() {
        if (dataLoader != null) {
            if (dataLoader instanceof NetDataLoader) {
                // The page number is stepped back by one when above 1 and raised to 1 when below.
                // So 2 gives 1, which is reported, 3 gives 2, which is not, and 0 or 1 give 1,
                // which is reported.
                int currentPage = ((NetDataLoader) dataLoader).getPageNo();
                Logger2.debug(TAG, "autoRefreshStat, tabName:" + categoryName + " , currentPage:" + currentPage);
                currentPage = currentPage > 1 ? currentPage - 1 : currentPage;
                currentPage = currentPage < 1 ? 1 : currentPage;
                Logger2.debug(TAG, "autoRefreshStat, tabName:" + categoryName + " , right currentPage:" + currentPage);
                if (currentPage == 1) {
                    // The auto-refresh event is reported only when the adjusted page is 1.
                    StatHelper.reportPageEvent(getActivity(), "EV_new_auto", StatHelper.getUserId(), StatHelper.getChannel());

                }
            }
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }
}
