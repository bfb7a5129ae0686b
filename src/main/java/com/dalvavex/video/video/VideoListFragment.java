/*
 * Shows one category's video feed as a pull-to-refresh list. It loads pages through a
 * VideoListLoader and merges network, cached, ad, subject and keyword items into the dataList
 * shown by a VideoListAdapter. Loads finish in onCacheLoaded, onNetworkLoaded or onLoadError: the
 * first two fill dataList (the network path through onDataLoaded and buildItemList) and then reset
 * the loader's result once it is marked loaded. A pull refresh, or a tab whose last request is two
 * hours old, moves the current items into cachedItems so a short or failed refresh can restore
 * them. Scrolling near the end loads more, a scroll coming to rest may insert an income ad, and
 * playback progress can add a related video after the playing row.
 */
package com.dalvavex.video.video;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvavex.config.CloudConfig;
import com.dalvavex.log.StatLogger;
import com.dalvavex.net.NetworkStatus;
import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.NumberParser;
import com.dalvavex.utils.Prefs;
import com.dalvavex.utils.thread.BackgroundExecutors;
import com.dalvavex.utils.thread.MainThreadExecutor;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.VideoSetting;
import com.dalvavex.video.sdkconfig.AdSpaceConfig;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResultCallback;
import com.dalvavex.video.base.network.request.JsonRequest;
import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.datamanager.SubjectVideoResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.cache.VideoCacheManager;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.keyword.KeywordLoader;
import com.dalvavex.video.datamanager.loader.VideoListParser;
import com.dalvavex.video.datamanager.loader.VideoLoaderManager;
import com.dalvavex.video.datamanager.loader.VideoResLoader;
import com.dalvavex.video.income.AdLoaderManager;
import com.dalvavex.video.util.RelatedIdsHelper;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.sdk.IncomeLoader;
import com.dalvavex.video.video.adapter.ListItemTypeResolver;
import com.dalvavex.video.video.adapter.VideoListAdapter;
import com.dalvavex.video.video.bean.LastRefreshInfo;
import com.dalvavex.video.video.datastructure.AdVideoCollection;
import com.dalvavex.video.widget.pulltorefresh.PullRefreshLayout;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

public class VideoListFragment extends BaseVideoListFragment implements VideoListCallback, VideoListAdapter.ItemRemovedListener, VideoListAdapter.RefreshListener, VideoListAdapter.ProgressListener, VideoListRefreshCallback, VideoListLoadCallback, VideoListScrollCallback, VideoListDataCallback {
    private static final String TAG2 = "VideoListFragment";
    private static final String KEY_TOPIC_LIST = "tab_bundle_topic_list";

    /**
     * This tab's loader. createLoader builds it lazily, and releaseResources nulls both this field
     * and the superclass's dataLoader field.
     */
    protected VideoListLoader dataLoader;

    /**
     * Both flags are static, so every instance shares them; shouldForceRefresh clears both once
     * the detail page has closed.
     */
    public static boolean sPullJumpDetail;//是否由 Pull 启动详情页
    public static boolean sPullJumpDetailFinish;//由 Pull 启动详情页时,详情页是否已经关闭

    private VideoListAdapter adapter;
    /**
     * Source label sent with the next scream_load report. refreshWithSource sets it, and the pull
     * listener reports it and then resets it to "pull".
     */
    private String refreshType = "pull";
    private String tabName;
    private ArrayList<CategoryInfo.Topic> topicList;
    private VideoListTopicHeader topicHeader;//顶部专题推荐

    /**
     * Both stay -1 until onCreate reads the fragment arguments; categoryId also keys the
     * preferences and the loader registry.
     */
    private int categoryId = -1;
    private int tabPosition = -1;
    private boolean isLoaded = false;
    private static final String KEY_CATEGORY = "tab_bundle_category";
    private static final String KEY_CATEGORY_ID = "tab_bundle_category_id";
    private static final String KEY_COLUMNS = "tab_bundle_columns";
    private static final String KEY_POSITION = "tab_bundle_position";
    /**
     * Percentage of a video that must play before onProgress reports it; 33 unless the cloud
     * config gives another value.
     */
    private int playedPercent = 33;
    private boolean playStatEnabled = false;
    /**
     * 2 * 60 * 60 * 1000 = 7,200,000 ms, compared with the time since this tab's last successful
     * request.
     */
    public static final long REFRESH_INTERVAL_MS = 2 * 60 * 60 * 1000;//两个小时强制刷新一次

    public static final String DIRECTION_UP = "up";
    public static final String DIRECTION_DOWN = "down";
    /**
     * Batch threshold: a refresh with fewer new items is topped up with cachedItems, and one with
     * more than this gets a last-refresh marker.
     */
    private static final long MIN_BATCH_SIZE = 5;
    /**
     * Holds the previous dataList contents while a refresh runs, so a short, empty or failed
     * refresh can append them again; each consumer clears it afterwards.
     */
    private List<DataItem> cachedItems = new ArrayList<DataItem>();

    /**
     * Last non-zero direction from getScrollDirection (-1 or 1). Zero readings are skipped, so the
     * previous direction survives a pause in scrolling.
     */
    private int scrollDirection = 0;
    /**
     * First visible index at the last idle-time ad attempt, so a list resting at the same position
     * is not tried twice.
     */
    private int lastIncomeIndex = -1;
    private int lastItemCount = -1;
    private KeywordLoader hotWord;//热词
    private String hotWordString;//热词
    /**
     * Video ids already reported at playedPercent, so each video is reported at most once per
     * fragment; access is wrapped in synchronized blocks.
     */
    private final Set<String> reportedVideoIds = new HashSet<String>();

    /**
     * Packs the tab's name, columns, category id, position and topics into the arguments bundle,
     * which onCreate reads back.
     */
    public static VideoListFragment newInstance(int categoryId, String name, int columns, int position, ArrayList<CategoryInfo.Topic> topicList) {
        VideoListFragment fragment = new VideoListFragment();
        Bundle args = new Bundle();
        args.putString(KEY_CATEGORY, name);
        args.putInt(KEY_COLUMNS, columns);
        args.putInt(KEY_CATEGORY_ID, categoryId);
        args.putInt(KEY_POSITION, position);
        args.putParcelableArrayList(KEY_TOPIC_LIST, topicList);
        fragment.setArguments(args);
        return fragment;
    }//newInstance

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        tabName = getArguments().getString(KEY_CATEGORY);
        categoryId = getArguments().getInt(KEY_CATEGORY_ID, -1);
        tabPosition = getArguments().getInt(KEY_POSITION, -1);
        // A missing name gets a synthetic one, e.g. categoryId 7 gives "TAB_7", because tabName
        // keys the cache table and the refresh-time store.
        if (TextUtils.isEmpty(tabName) && categoryId >= 0) {
            tabName = "TAB_" + categoryId;
        }

        topicList = getArguments().getParcelableArrayList(KEY_TOPIC_LIST);

        playedPercent = CloudConfig.getInt("cloud_config_file", "played_percent", 33/*default*/);
        playStatEnabled = false;

        // The hot-word text is stored per category, so each tab keeps its own interest string
        // between launches.
        hotWordString = Prefs.getString("request_hot_word_str" + categoryId, "");
        // Built here so pausePlayback and createDataLoader find a loader before the view exists.
        createLoader();
    }//onCreate

    @Override
    protected AbsListView createListView() {
        ListView listView = (ListView) super.createListView();

        // The plain ListView is wrapped in a PullRefreshLayout, which becomes listContainer; later
        // code casts listContainer back to it.
        listContainer = new PullRefreshLayout(getActivity());
        ((PullRefreshLayout) listContainer).wrap(listView);
        ((PullRefreshLayout) listContainer)
                .setTipColor(NumberParser.getColor(getResources(), R.color.transparent),
                        NumberParser.getColor(getResources(), R.color.themeColorRed));

        ((PullRefreshLayout) listContainer).setOnRefreshListener(new PullRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                stopPlayback();
                if (dataLoader != null) {
                    // Setting loading makes onDataLoaded show the "n updates" tip and makes
                    // showLoading reset the load; cancelLoads(false) requests the upward (newer)
                    // page.
                    loading = true;
                    cancelLoads(false);
                    StatHelper.reportActionLabelReferEvent(getActivity(), "scream_load", refreshType, "timeline_" + categoryId, "position_" + tabPosition);
                    refreshType = "pull";
                }
            }
        });
        return listView;
    }

    @Override
    protected boolean hasViewPagerChild() {
        return isLoaded;
    }

    /**
     * Returns true when the list should be reloaded from scratch, and in that case first moves
     * dataList into cachedItems. A pull-launched detail page wins over the time check: while it is
     * open no refresh happens, and once it has closed the flags are cleared and a refresh is
     * forced. Otherwise the two-hour rule applies.
     */
    private boolean shouldForceRefresh() {
        Logger2.debug(TAG2, "checkIsForceLoadData sPullJumpDetail:" + sPullJumpDetail + ",sPullJumpDetailFinish:" + sPullJumpDetailFinish);
        if (dataList == null) {
            return false;
        }

        if (sPullJumpDetail && !dataList.isEmpty()) {
            Logger2.debug(TAG2, "checkIsForceLoadData 通过pull 启动详情页,判断是否强制刷新");
            if (sPullJumpDetailFinish) {
                flushCachedItems();
                sPullJumpDetail = false;
                sPullJumpDetailFinish = false;
                Logger2.debug(TAG2, "checkIsForceLoadData 通过pull 启动详情页,且详情页关闭,所以强制刷新");
                return true;
            }
            Logger2.debug(TAG2, "checkIsForceLoadData 通过pull 启动详情页,但详情页没有关闭,所以不强制刷新");
            return false;
        } else {
            // A tab that never stored a request time reads 0, so the elapsed time is huge and a
            // refresh is forced. A request 1 h ago gives 3,600,000 < 7,200,000, so no refresh.
            long lastTime = TabRefreshTime.getTabRequestTime(tabName, 0L);
            Logger2.debug(TAG2, "checkIsForceLoadData mtabname:" + tabName + ", lastTime:" + lastTime);
            // Math.abs lets a clock set backwards still count as elapsed time.
            if (Math.abs(System.currentTimeMillis() - lastTime) < REFRESH_INTERVAL_MS) {
                Logger2.debug(TAG2, "checkIsForceLoadData 间隔不足两小时，不强制刷新");
                return false;
            } else {
                Logger2.debug(TAG2, "checkIsForceLoadData 间隔大于两小时，强制刷新");
                flushCachedItems();
                return true;
            }
        }

    }

    /**
     * Backs up the current items only when there are some, so an empty list never wipes an earlier
     * backup; dataList is then emptied and the adapter redrawn.
     */
    private void flushCachedItems() {
        //将之前的缓存给cacheItems，再刷新
        if (!dataList.isEmpty() && cachedItems != null) {
            cachedItems.clear();
            cachedItems.addAll(dataList);
        }
        dataList.clear();
        if (adapter != null) {
            adapter.notifyDataSetChanged();
        }
    }


    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        Logger2.debug(TAG2, "setUserVisibleHint mtabname:" + tabName + ",setUserVisibleHint:" + isVisibleToUser);
        // Runs only while resumed; otherwise onResume does the same work when the page becomes
        // resumed and visible.
        if (isResumed()) {
            handleVisibility(isVisibleToUser);
        }
        super.setUserVisibleHint(isVisibleToUser);
        if (!isVisibleToUser) {
            stopPlayback();
        }
    }

    @Override
    public void onResume() {
        Logger2.debug(TAG2, "onResume mtabname:" + tabName + ",onResume:");
        if (getUserVisibleHint()) {
            handleVisibility(true);
        }
        super.onResume();
    }

    private void handleVisibility(boolean visible) {
        if (visible) {
            // The return value is ignored here; the call is made for its side effect of flushing
            // dataList into cachedItems when a refresh is due.
            shouldForceRefresh();
            loadVisibleItems();
        }
    }

    @Override
    public void onPause() {
        Logger2.debug(TAG2, "mtabname:" + tabName + ",onPause:");
        super.onPause();
    }

    @Override
    protected void setupListView(AbsListView listView) {
        addTopicHeader(listView);
        // The adapter is also the player controller, and it calls this fragment back for refresh,
        // removal and progress events.
        adapter = new VideoListAdapter(getActivity(), new ListItemTypeResolver(), playerView, this, 6, "list");
        playerController = adapter;
        adapter.setRefreshListener(this);
        adapter.setItemRemovedListener(this);
        adapter.setListView(listView);
        adapter.setAutoPlay(false);
        adapter.setProgressListener(this);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
        setupListeners();
        // A loader that finished before the view existed has its result delivered now.
        pausePlayback();
    }

    private void addTopicHeader(AbsListView listView) {
        if (listView instanceof ListView) {
            topicHeader = new VideoListTopicHeader(getActivity(), categoryId);
            ((ListView) listView).addHeaderView(topicHeader);
        }
    }

    /**
     * Replays a load that already finished into the matching handler: a successful cached load
     * goes to onCacheLoaded and a network load to onNetworkLoaded. Unfinished or failed results
     * are left alone.
     */
    protected void pausePlayback() {
        if (dataLoader == null) {
            createLoader();
        }
        VideoResLoader result = getLoadResult();
        if (!result.isLoaded()) {
            return;
        }

        if (result.isSuccess()) {
            if (result.isFromCache()) {
                onCacheLoaded();
            } else {
                onNetworkLoaded();
            }
        }
    }//pausePlayback

    @Override
    protected void showLoading() {
        // Topic header data is set before the items, so the header is filled when the list first
        // shows.
        if (topicHeader != null) {
            topicHeader.setData(topicList);//添加专题推荐
        }

        if (adapter != null) {
            adapter.setItems(dataList);
            if (loading) {
                // An in-flight pull refresh is reset so the list does not stay in the loading
                // state after the items are shown.
                resetLoad();
            }
        }
        markHomeTabLoaded();
    }//showLoading

    @Override
    protected void releaseResources() {
        super.releaseResources();
        adapter = null;
        dataList.clear();
        listContainer = null;
        // Dropping the tab's cache table and loader registration means a new instance of this tab
        // starts without this one's cached list.
        VideoCacheManager.getInstance().removeTable(tabName);
        VideoLoaderManager.getInstance().removeLoader(categoryId);
        // the next view takes a new loader from VideoLoaderManager, whose cache is read anew
        dataLoader.release();
        // Both fields are cleared because the superclass keeps its own reference to the same
        // loader.
        super.dataLoader = dataLoader = null;
    }//releaseResources

    @Override
    protected DataLoader createDataLoader() {
        if (dataLoader == null) {
            createLoader();
        }
        return dataLoader;
    }

    protected void setLoadState(int status) {
        if (dataLoader != null) {
            dataLoader.setLoadState(status);
        }
    }

    /**
     * Builds the list saved to the cache after a refresh: new network items first, followed by the
     * videos already shown. Subjects and other item types, such as ads and refresh markers, are
     * left out.
     */
    private List<VideoResInfo> mergeWithCached(List<VideoResInfo> networkList) {
        List<VideoResInfo> merged = new ArrayList<VideoResInfo>(networkList);
        for (DataItem item : dataList) {
            if (item != null && (item instanceof VideoResInfo) && !(item instanceof SubjectVideoResInfo)) {
                merged.add((VideoResInfo) item);
            }
        }
        return merged;
    }//mergeWithCached

    /**
     * Builds the query suffix added to each list request, e.g.
     * "&relatedids=...&listids=...&interest=..."; empty parts are omitted, and only the interest
     * value is URI-encoded.
     */
    private String buildExtraParams() {
        final StringBuilder params = new StringBuilder();
        final String relatedIds = RelatedIdsHelper.takePlayClickIds();
        if (!TextUtils.isEmpty(relatedIds)) {
            params.append("&relatedids=").append(relatedIds);
        }
        final String watchedRelatedIds = RelatedIdsHelper.takeListClickIds();
        if (!TextUtils.isEmpty(watchedRelatedIds)) {
            params.append("&listids=").append(watchedRelatedIds);
        }
        final String interest = buildInterestParam();
        if (!TextUtils.isEmpty(interest)) {
            params.append("&interest=").append(android.net.Uri.encode(interest));
        }
        return params.toString();
    }

    /**
     * Builds "selected|status" keyword lists. A stored hot-word string wins and becomes "|" +
     * text. Otherwise items A (selected, status -1) and B (not selected, status 0) give "A|B".
     * Null items are skipped, and no keywords gives "".
     */
    private String buildInterestParam() {
        if (!TextUtils.isEmpty(hotWordString)) {
            return "|" + hotWordString;
        }

        if (hotWord == null || hotWord.keywordItems == null || hotWord.keywordItems.size() == 0) {
            return "";
        }

        final StringBuilder interest = new StringBuilder();
        final StringBuilder status = new StringBuilder();
        for (KeywordLoader.KeywordItem keywordItem : hotWord.keywordItems) {
            if (keywordItem == null) {
                continue;
            }

            if (keywordItem.selected) {
                if (interest.length() > 0) {
                    interest.append(",");
                }
                interest.append(keywordItem.keyword);
            }
            if (keywordItem.status != -1) {
                if (status.length() > 0) {
                    status.append(",");
                }
                status.append(keywordItem.keyword);
            }
        }

        return interest.toString() + "|" + status.toString();
    }

    /**
     * A positive count uses the formatted update tip; zero or less shows the no-update text.
     */
    private void showUpdateTip(int size) {
        String text;
        if (size > 0) {
            text = String.format(AppContextHolder.getContext().getString(R.string.vedio_update_tip), size);
        } else {
            text = AppContextHolder.getContext().getString(R.string.video_list_no_update);
        }
        showRefreshTip(text);
    }//showUpdateTip

    private void showRefreshTip(String tip) {
        if (listContainer != null && listContainer instanceof PullRefreshLayout) {
            ((PullRefreshLayout) listContainer).setTipResult(tip, false);
        }
    }//showRefreshTip

    @Override
    protected String getPageId() {
        return "DC_rec_" + categoryId;
    }


    /**
     * Besides tracking scroll direction, prefetches the next page near the bottom and lets the
     * adapter check whether the playing row is still visible.
     */
    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(absListView, firstVisibleItem, visibleItemCount, totalItemCount);

        int direction = getScrollDirection();
        if (direction != 0) {
            scrollDirection = direction;
        }

        ListView listView = (ListView) absListView;
        int headCount = listView.getHeaderViewsCount();
        int footerCount = listView.getFooterViewsCount();
        lastItemCount = totalItemCount;
        Logger2.debug(TAG2, "onScroll headCount:" + headCount + ",footerCount:" + footerCount);
        // A list holding only header and footer views has no data rows, so nothing is loaded or
        // checked.
        if (totalItemCount <= headCount + footerCount) {
            return;
        }

        if (dataLoader != null && dataLoader.getDataManager() != null && !dataLoader.getDataManager().isRequesting()) { //判断没有加载数据时，直接更新
            // 判断是否滑动底部，检测并加载更多
            if (firstVisibleItem + visibleItemCount >= totalItemCount - 3) {
                cancelLoads(true);
                StatHelper.reportActionLabelReferEvent(AppContextHolder.getContext(), "scream_load", "slide", "timeline_" + categoryId, "position_" + tabPosition);
            }
        }

        if (adapter != null) {
            checkPlayerVisibility(absListView, totalItemCount, adapter.getCount());
        }
    }//onScroll

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
        // Ads are tried only when scrolling stops. lastIncomeIndex is updated even when no ad is
        // placed, so a list resting at the same first row is not retried.
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            VideoSetting setting = VideoHelper.get().getSetting();
            final boolean enabled = setting.incomeEable && lastIncomeIndex != firstVisibleItem;
            if (enabled) {
                tryInsertIncomeAd(view, firstVisibleItem, visibleItemCount, totalItemCount);
                lastIncomeIndex = firstVisibleItem;
            }
        }
    }

    /**
     * Picks the row just past the visible edge in the scroll direction: below the screen when the
     * direction is -1, above it when it is 1. No ad is placed if that row is out of range, is
     * already an ad, or another ad lies within gap rows; the gap is 4 unless the first ad space
     * config gives an interval.
     */
    private void tryInsertIncomeAd(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (visibleItemCount == 0 || totalItemCount == 0 || dataList.size() == 0) {
            return;
        }

        int targetPosition = -1;
        // Example: first 10, visible 5 gives target 15 for direction -1 and target 9 for direction
        // 1.
        if (scrollDirection == -1) {
            targetPosition = firstVisibleItem + visibleItemCount;
        } else if (scrollDirection == 1) {
            targetPosition = firstVisibleItem - 1;
        }

        if (targetPosition >= 0) {
            if (targetPosition >= dataList.size()) {
                return;
            }
            if (dataList.get(targetPosition) instanceof IncomeData) {
                return;
            }
        } else {
            return;
        }

        int gap = 4;
        VideoSetting setting = VideoHelper.get().getSetting();
        if (setting != null) {
            AdSpaceConfig adSpaceConfig = setting.getAdSpace(0);
            if (adSpaceConfig != null) {
                gap = adSpaceConfig.getInterval();
            }
        }

        if (scrollDirection == -1) {
            // Direction -1, target 15, gap 4: rows 11 to 14 are checked, with the start clamped to
            // 0 and the end to the list size.
            int startIndex = targetPosition - gap;
            if (startIndex < 0) {
                startIndex = 0;
            }
            int endIndex = targetPosition + 1;
            if (endIndex > dataList.size()) {
                endIndex = dataList.size();
            }

            DataItem item;
            for (int i = startIndex; i < endIndex; i++) {
                if (i == targetPosition) {
                    continue;
                }
                item = dataList.get(i);
                if (item instanceof IncomeData) {
                    return;
                }
            }

        } else if (scrollDirection == 1) {
            // Direction 1, target 9, gap 4: the loop covers rows 8 to 12 and skips 9, so rows 8,
            // 10, 11 and 12 are checked.
            int startIndex = targetPosition + gap;
            if (startIndex > dataList.size()) {
                startIndex = dataList.size();
            }
            int endIndex = targetPosition - 1;
            if (endIndex < 0) {
                endIndex = 0;
            }

            DataItem item;
            for (int i = endIndex; i < startIndex; i++) {
                if (i == targetPosition) {
                    continue;
                }
                item = dataList.get(i);
                if (item instanceof IncomeData) {
                    return;
                }
            }
        } else {
            return;
        }

        // A target equal to the gap is moved to row 2, e.g. gap 4 and target 4 insert at 2.
        if (targetPosition == gap) {
            targetPosition = 2;
        }
        insertIncomeItem(dataList, targetPosition, true);
    }

    /**
     * Inserts one ad fetched from the video-list ad loader at position, where position may equal
     * the size to append. The adapter is refreshed only when notify is set. Ad preloading starts
     * whenever the position is in range, even if no ad was available.
     */
    private void insertIncomeItem(List<DataItem> home, int position, boolean notify) {
        if (home != null && position >= 0) {
            if (position > home.size()) {
                return;
            }

            IncomeLoader incomeLoader = AdLoaderManager.getVideoListLoader();
            if (incomeLoader != null) {
                IncomeData item = incomeLoader.getAdItem(true);
                if (item != null) {
                    home.add(position, item);
                    if (notify) {
                        adapter.setItems(home);
                    }
                }
            }

            AdLoaderManager.loadBeforePlayAds();
        }
    }


    @Override
    public void onClick(View v) {

        // The footer retry button requests the next (downward) page again.
        if (v.getId() == R.id.footer_refresh_retry) {
            cancelLoads(true);
        } else {
            super.onClick(v);
        }
    }//onClick


    @Override
    public void onLastReadClicked() {
        // Reuses the channel refresh path, which sets refreshType to "click_channel", and then
        // reports the click itself.
        onChannelSelected(true);
        StatHelper.reportActionLabelReferEvent(getActivity(), "scream_load", "click_readbore", "timeline_" + categoryId, "position_" + tabPosition);
    }

    @Override
    public void onKeywordLoaded(KeywordLoader data, boolean fromNetwork) {
        hotWord = data;
        // Only keywords fetched from the network trigger a refresh; cached ones just replace
        // hotWord for the next request.
        if (fromNetwork) {
            refreshWithSource(true, "hot_word");
        }
    }

    @Override
    public void onChannelSelected(boolean refresh) {
        refreshWithSource(refresh, "click_channel");
    }

    /**
     * Starts a refresh only when the list container exists and the loader is not already loading.
     * It stops playback, jumps to the top and shows the pull spinner programmatically, so the pull
     * listener fires and reports source as refreshType.
     */
    private void refreshWithSource(boolean refresh, String source) {
        if (listContainer != null && dataLoader != null && dataLoader.getLoadState() != DataLoader.LOAD_STATE_LOADING) {
            if (refresh) {
                stopPlayback();
                listView.setSelection(0 /* top */);
                ((PullRefreshLayout) listContainer).setToCorrectPosition(0);
                ((PullRefreshLayout) listContainer).setRefreshing(true, true);
                ((PullRefreshLayout) listContainer).resetCorrectPositionTime();
                refreshType = source;
            }
        }
    }//onChannelSelected(boolean)

    /**
     * Returns the loader's data manager, which holds the state and items of the last load; null
     * once the loader is released.
     */
    protected VideoResLoader getLoadResult() {
        if (dataLoader == null) {
            return null;
        }
        return dataLoader.getDataManager();
    }//getLoadResult

    private void reportAutoLoad() {
        VideoResLoader loadResult = getLoadResult();
        // Only loads served as cache requests are reported as automatic loads.
        if (loadResult != null && loadResult.isCacheRequest()) {
            StatHelper.reportActionLabelReferEvent(AppContextHolder.getContext(), "scream_load", "auto", "timeline_" + categoryId, "position_" + tabPosition);
        }
    }

    public int getTabPosition() {
        return tabPosition;
    }

    @Override
    public int getCategoryId() {
        return categoryId;
    }

    private boolean homeTabLoaded = false;

    /**
     * Sets the flag only for category 0, and only once.
     */
    private void markHomeTabLoaded() {
        if (categoryId == 0 && !homeTabLoaded) {
            homeTabLoaded = true;
        }
    }

    /**
     * Adds a batch and then tries one ad. With addIncome the batch is prepended and the ad goes to
     * row 2; otherwise the batch is appended and the ad goes where the batch starts, e.g. 10 rows
     * plus 5 gives an ad at 10.
     */
    private void appendItems(List<DataItem> items, boolean addIncome) {
        if (items != null && !items.isEmpty()) {
            boolean add = true;
            int position = addIncome ? 2 : dataList.size();
            if (addIncome) {
                dataList.addAll(0, items);
            } else {
                dataList.addAll(items);
            }

            // For appends, no ad is added when the new last row is already an ad or a refresh
            // marker. The check needs at least two rows.
            if (!addIncome) {
                int last = dataList.size() - 1;
                if (last > 0) {
                    DataItem dataItem = dataList.get(last);
                    add = add && !(dataItem instanceof IncomeData);
                    add = add && !(dataItem instanceof LastRefreshInfo);
                }
            }

            if (add) {
                insertIncomeItem(dataList, position, false);
            }
        }
    }

    /**
     * Handles a finished network page. Load-more pages are appended. A refresh of channel 1
     * replaces unwatched rows. Any other refresh shows the update tip, marks the previous batch
     * boundary, prepends the new items and may restore the backup. Finally it updates the view
     * state, stops the spinner and redraws.
     */
    protected void onDataLoaded() {
        VideoResLoader loadResult = getLoadResult();
        if (loadResult == null) {
            return;
        }
        final boolean isLoadingMore = loadResult.isLoadingMore();
        final int channelId = loadResult.getChannelId();
        final ArrayList<VideoResInfo> loadedData = new ArrayList<VideoResInfo>();
        // buildItemList fills loadedData with the raw videos and returns the display rows, which
        // include subject and keyword items.
        List<DataItem> dataItems = buildItemList(loadedData, isLoadingMore, channelId);
        ItemProcessor.preloadVideos(dataItems);
        if (dataList == null) {
            dataList = new ArrayList<DataItem>();
        }

        if (dataItems != null && !dataItems.isEmpty()) {
            if (isLoadingMore) {
                appendItems(dataItems, false);
                Prefs.putLong("home_fresh_scroll_time", System.currentTimeMillis());
            } else {
                if (channelId == 1) {
                    refreshUnwatchedItems(dataItems);
                } else {
                    // Only a user pull sets loading, so the update tip appears for pulls and not
                    // for automatic loads.
                    if (loading) {
                        showUpdateTip(dataItems.size());
                        loading = false;
                    }
                    handleRefreshedItems(dataItems);
                    appendItems(dataItems, true);
                    if (cachedItems != null && !cachedItems.isEmpty()) {
                        // A short refresh is padded with the old list: 3 new items with 20 backed
                        // up gives the 3 new ones followed by the 20 old ones. The backup is
                        // dropped either way.
                        if (dataItems.size() < MIN_BATCH_SIZE) {
                            appendItems(cachedItems, false);
                        }
                        cachedItems.clear();
                    }
                }
                Prefs.putLong("home_fresh_pull_time", System.currentTimeMillis());
            }
        } else {
            // An empty refresh puts back the items that were flushed before it.
            if (!isLoadingMore && cachedItems != null && !cachedItems.isEmpty()) {
                appendItems(cachedItems, false);
                cachedItems.clear();
            }
        }
        refreshViewState(true);

        reportAutoLoad();
        TabStateStore.appendPageSize(tabName);
        if (listContainer != null) {
            ((PullRefreshLayout) listContainer).setRefreshing(false);
        }

        onItemsUpdated(loadedData, new Runnable() {
            @Override
            public void run() {
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }//onDataLoaded

    private void setupListeners() {
    }

    private void onItemsUpdated(List<VideoResInfo> loadedData, Runnable callback) {
    }

    /**
     * When the list already has rows, the old last-refresh marker is removed, and a batch of more
     * than 5 gets a new marker at its end carrying the previous refresh time. The current time is
     * then stored for the next refresh.
     */
    private void handleRefreshedItems(List<DataItem> dataItems) {
        if (dataList != null && !dataList.isEmpty()) {
            removeTipItem();
            if (dataItems.size() > MIN_BATCH_SIZE) {
                // With no stored time, the current time is used, so the marker shows the refresh
                // as happening now.
                long lastRefreshTime = Prefs.getLong("last_refresh_tab_" + categoryId, System.currentTimeMillis());
                final LastRefreshInfo refreshInfo = new LastRefreshInfo(lastRefreshTime);
                dataItems.add(refreshInfo);
            }
        }
        Prefs.putLong("last_refresh_tab_" + categoryId, System.currentTimeMillis());
    }

    /**
     * Removes only the first LastRefreshInfo, which is enough while handleRefreshedItems keeps at
     * most one in the list.
     */
    private void removeTipItem() {
        if (dataList != null) {
            Iterator<DataItem> iter = dataList.iterator();
            while (iter.hasNext()) {
                final Object next = iter.next();
                if (next != null && next instanceof LastRefreshInfo) {
                    iter.remove();
                    break;
                }
            }
        }
    }

    /**
     * Converts the loader's result into display rows and updates the side state: the hot-word
     * text, the tab request time used by shouldForceRefresh, and the cache table. Returns an empty
     * list when no videos came back and null when there is no loader.
     */
    private List<DataItem> buildItemList(List<VideoResInfo> loadedData, boolean loadingMore, int channelId) {
        final VideoResLoader loadResult = getLoadResult();
        if (loadResult == null) {
            return null;
        }
        List<DataItem> dataItems = new ArrayList<DataItem>();

        final List<VideoResInfo> videoList = addClickFromTag(loadResult.getCacheVideoResList());
        final List<SubjectVideoResInfo> subjectsList = loadResult.getSubjectResList();

        hotWord = loadResult.getKeywordInfo();
        String hotWordStr = loadResult.getKeywordText();
        // The text is saved before the emptiness check, so an empty response still overwrites the
        // stored hot-word string.
        Prefs.putString("request_hot_word_str" + categoryId, hotWordStr);
        if (videoList != null && !videoList.isEmpty()) {
            TabRefreshTime.putTabRequestTime(tabName, System.currentTimeMillis());
            RelatedIdsHelper.resetListExpose(videoList);
            // Load-more and channel-1 results only update the head of the saved list; other
            // refreshes replace it with the new items followed by those already shown.
            if (loadingMore || channelId == 1) {
                VideoCacheManager.getInstance().saveListHead(tabName, videoList, 10);
            } else {
                VideoCacheManager.getInstance().replaceList(tabName, mergeWithCached(videoList), 10);
            }

            dataItems = toItemList(videoList);

            loadedData.addAll(videoList);
            if (subjectsList != null && !subjectsList.isEmpty()) {
                SubjectVideoResInfo subjectResInfo = subjectsList.get(0);
                if (subjectResInfo != null) {
                    // Only the first subject is placed, at its position clamped into range, e.g.
                    // position 8 with 5 rows goes to 5.
                    int position = subjectResInfo.position;
                    if (position < 0) {
                        position = 0;
                    }
                    if (position > dataItems.size()) {
                        position = dataItems.size();
                    }
                    dataItems.add(position, subjectResInfo);
                }
            }

            // The keyword row goes on top, above any subject placed at 0.
            if (hotWord != null && hotWord.keywordItems != null && hotWord.keywordItems.size() > 0) {
                dataItems.add(0, hotWord);
            }

        }
        return dataItems;
    }

    /**
     * Tags each download URL with clickfrom=userlist in place and returns the same list; null
     * entries are skipped and a null list comes back as null.
     */
    protected List<VideoResInfo> addClickFromTag(List<VideoResInfo> videoList) {
        if (videoList == null) {
            return videoList;
        }

        for (VideoResInfo res : videoList) {
            if (res == null) {
                continue;
            }
            res.downloadUrl = UrlUtils.appendQueryParam(res.downloadUrl, "clickfrom", "userlist");
        }
        return videoList;
    }

    /**
     * Keeps only watched rows and then appends the new items after them. Example: 10 rows with 3
     * watched gives those 3 plus the new batch, and the method returns 3.
     */
    private int refreshUnwatchedItems(List<DataItem> dataItems) {
        if (dataList.size() > 0) {//清除掉未播放的项
            Iterator<DataItem> iter = dataList.iterator();
            while (iter.hasNext()) {
                final Object data = iter.next();
                if (!(data instanceof DataItem)) {
                    continue;
                }
                final DataItem dataItem = (DataItem) data;
                if (dataItem.watched) {
                    continue;
                }
                iter.remove();
            }
        }
        final int existingCount = dataList.size();
        appendItems(dataItems, false);
        return existingCount;
    }

    /**
     * Stops the spinner and reports failures, but skips the report when offline or when the error
     * is -500008. A failed refresh shows the failure tip and rebuilds dataList from the backup; a
     * failed load-more only reports.
     */
    protected void onLoadFailed(boolean loadingMore, int error) {
        refreshViewState(false);
        if (!loadingMore) {
            if (listContainer != null) {
                ((PullRefreshLayout) listContainer).setRefreshing(false);
            }
            if (NetworkStatus.isNetworkConnected(true) && error != -500008) {
                StatHelper.reportActionLabelEvent(AppContextHolder.getContext(), "scream_error", "timeline_error1", error + "");
                final String errorTitle = "list";
                StatLogger.log(errorTitle, "onFailure e:" + error);
            }
            showRefreshTip(AppContextHolder.getContext().getString(R.string.vedio_update_tip_fail));

            if (dataList != null && cachedItems != null && !cachedItems.isEmpty()) {
                dataList.clear();
                appendItems(cachedItems, false);//如果有缓存，则加载缓存数据, 使用后可以清空掉cachedItem
                cachedItems.clear();
                refreshViewState(true);
            }
        } else {
            if (NetworkStatus.isNetworkConnected(true) && error != -500008) {
                StatHelper.reportActionLabelEvent(AppContextHolder.getContext(), "scream_error", "timeline_error2", error + "");
                final String errorTitle = "list";
                StatLogger.log(errorTitle, "onFailure e:" + error);
            }
        }
        reportAutoLoad();
    }

    /**
     * Clears the hot-word state, builds rows from the result, then resets the result so
     * pausePlayback cannot deliver it again.
     */
    @Override
    public void onNetworkLoaded() {
        setLoadState(DataLoader.LOAD_STATE_NORMAL);
        resetHotWord();
        onDataLoaded();

        final VideoResLoader loadResult = getLoadResult();
        if (loadResult != null && loadResult.isLoaded()) {
            loadResult.reset();
        }
    }

    /**
     * The hot word is reset on failure too, so the next request does not resend the stored
     * interest string.
     */
    @Override
    public void onLoadError(int error) {
        setLoadState(DataLoader.LOAD_STATE_FAILED);

        resetHotWord();

        VideoResLoader loadResult = getLoadResult();
        if (loadResult != null) {
            onLoadFailed(loadResult.isLoadingMore(), loadResult.getErrorCode());
        }
    }

    private void resetHotWord() {
        hotWordString = null;
        Prefs.putString("request_hot_word_str" + categoryId, "");
    }

    /**
     * Creates the loader once. isEmpty reports on this fragment's dataList, and loadData requests
     * the upward page with the current extra params after marking the state as loading.
     */
    protected void createLoader() {
        if (dataLoader != null) {
            return;
        }
        dataLoader = new VideoListLoader(categoryId, tabName, false) {

            @Override
            public boolean isEmpty() {
                return VideoListFragment.this.dataList == null || VideoListFragment.this.dataList.isEmpty();
            }

            @Override
            public void loadData() {
                if (VideoListFragment.this.dataLoader != null) {
                    VideoListFragment.this.setLoadState(DataLoader.LOAD_STATE_LOADING);
                    loadUp(VideoListFragment.this.buildExtraParams());
                }
            }
        };

        dataLoader.setCallback(this);
    }//createLoader


    /**
     * Shows the cached list. The result is reset first so it is not replayed. Items are prepended,
     * or handed to AdVideoCollection's setAdList when dataList is that type. If the tab is due a
     * forced refresh, the cached rows become the backup and a refresh starts; otherwise the list
     * is shown as is.
     */
    @Override
    public void onCacheLoaded() {
        setLoadState(DataLoader.LOAD_STATE_NORMAL);
        final VideoResLoader loadResult = getLoadResult();
        if (loadResult == null) {
            return;
        }

        List<VideoResInfo> videoList = loadResult.getVideoResList();
        if (loadResult.isLoaded()) {
            loadResult.reset();
        }
        if (videoList != null && !videoList.isEmpty()) {
            List<DataItem> dataItems = toItemList(videoList);
            if (dataList instanceof AdVideoCollection) {
                ((AdVideoCollection) dataList).setAdList(dataItems);
            } else {
                appendItems(dataItems, true);
            }

            if (shouldForceRefresh()) {
                startRefresh();
            } else {
                ItemProcessor.preloadVideos(dataList, 4);
                refreshViewState(true);

                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
            }
        }
    }

    /**
     * Copies into a new list so later inserts of subjects, keywords or markers do not change the
     * loader's list.
     */
    private List<DataItem> toItemList(List<VideoResInfo> videoList) {
        List<DataItem> dataItems = new ArrayList<DataItem>();
        dataItems.addAll(videoList);
        return dataItems;
    }


    /**
     * Requests a page from the loader, downward for load-more and upward for a refresh, with the
     * current extra params.
     */
    protected void cancelLoads(boolean isLoadingMore) {
        String direction = isLoadingMore ? DIRECTION_DOWN : DIRECTION_UP;
        if (dataLoader != null) {
            dataLoader.loadFromSource(isLoadingMore, direction, buildExtraParams(), 0);
        }

    }

    @Override
    protected boolean isViewPagerChild() {
        return true;
    }

    /**
     * Reports a video once it has played playedPercent of its length, using integer products to
     * avoid division: total 300 at 33% needs current >= 99. The id set ensures one report per
     * video.
     */
    @Override
    public void onProgress(VideoResInfo currentItem, int total, int current, int position) {
        if (currentItem == null || TextUtils.isEmpty(currentItem.videoId)) {
            return;
        }
        Logger2.debug(TAG2, "onVideoPlayProgress:" + currentItem.title + ",total:" + total + ",progress:" + current + ",position:" + position + ",mPlayedPercent:" + playedPercent);
        if (playStatEnabled && current * 100 >= total * playedPercent) {
            synchronized (reportedVideoIds) {
                if (reportedVideoIds.contains(currentItem.videoId)) {
                    return;
                }
                reportedVideoIds.add(currentItem.videoId);
            }
            reportRelatedVideo(currentItem, position);
        }
    }

    /**
     * Fetches videos related to the played item. The response is parsed on a background thread,
     * and the first result is inserted right after the played row on the main thread, only while
     * the activity is alive. Errors are ignored.
     */
    private void reportRelatedVideo(final VideoResInfo currentItem, final int position) {
        if (currentItem == null || TextUtils.isEmpty(currentItem.videoId)) {
            return;
        }

        JsonRequest request = new JsonRequest(UrlUtils.buildTopicRelateUrl(currentItem.videoId, currentItem.postfix, RelatedIdsHelper.takePlayClickIds())
                , hashCode(), new ResultCallback<JSONObject>() {
            @Override
            public void onSuccess(final JSONObject object) {

                BackgroundExecutors.get().execute(new Runnable() {
                    @Override
                    public void run() {
                        List<VideoResInfo> videos = VideoListParser.parseVideoList(object, "&referer=relate");
                        if (videos != null && videos.size() > 0) {
                            addRelatedVideo(videos.get(0));
                        }
                    }

                    private void addRelatedVideo(final VideoResInfo video) {

                        MainThreadExecutor.get().post(new Runnable() {
                            @Override
                            public void run() {
                                if (video != null) {
                                    if (getActivity() != null && !getActivity().isFinishing()) {
                                        dataList.add(position + 1, video);
                                        adapter.setItems(dataList);
                                    }
                                }
                            }
                        });

                    }
                });

            }

            @Override
            public void onError(HttpError e) {

            }
        });
        HttpClient.enqueue(request);
    }

    @Override
    public void onVideoRemoved(VideoResInfo videoInfo) {
        // Redraws and removes the item from the cached table only when the list actually changed.
        if (ActivityResultParser.updateVideoInList(dataList, videoInfo, true)) {
            refreshViewState(true);
            VideoCacheManager.getInstance().deleteItem(tabName, videoInfo);
        }
    }

    @Override
    public void onHomeBack() {
        // Returning to the home tab refreshes through the same path as a channel click, reported
        // with source "home_back".
        refreshWithSource(true, "home_back");
    }

    @Override
    public void onPageHidden() {
    }

    @Override
    protected boolean hasFooterEnd() {
        return true;
    }
}//VideoListFragment
