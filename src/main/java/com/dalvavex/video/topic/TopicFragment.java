/*
 * Shows one topic's page: a header with topic details above a list of its videos, both filled by a
 * paged network loader that requests the topic detail URL built from the topic id in the
 * arguments. Each response parses the topic, appends its videos to items, then refreshes the
 * title, header and adapter through updateEmptyState. Scrolling asks for the next page when the
 * list end is on screen, switches the title bar background between clear and opaque, and checks
 * player visibility. Sharing from the title bar pauses playback and hands resumeRunnable to the
 * share dialog to restart it.
 */
package com.dalvavex.video.topic;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.base.dataloader.ApiUrlBuilder;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.base.dataloader.QueryParams;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.loader.VideoListParser;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.share.ShareCallback;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.video.BaseVideoListFragment;
import com.dalvavex.video.video.VideoListDataCallback;
import com.dalvavex.video.video.ShareDialogHelper;
import com.dalvavex.video.video.adapter.ListItemTypeResolver;
import com.dalvavex.video.video.adapter.VideoListAdapter;
import com.dalvavex.video.videodetails.loader.RawUrlLoader;
import com.dalvavex.video.widget.CommonTitleBar;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.json.JSONObject;

public class TopicFragment extends BaseVideoListFragment implements TopicHeader.TopicHeaderClickListener, VideoListDataCallback {
    public static final String TOPIC_ID_KEY = "topic_id";
    private static final String DIRECTION_UP = "up";
    private static final String DIRECTION_DOWN = "down";
    /**
     * Distance in pixels the header must scroll before the title bar turns opaque; also passed
     * directly once the header is off screen.
     */
    private static final int headerHeight = DensityUtils.dpToPx(100.0f);

    private TopicHeader headerView;

    private VideoListAdapter adapter;

    private CommonTitleBar titleBar;
    private CommonTitleBar stickyTitleBar;
    private ViewGroup rootView;

    private String topicId;
    private CategoryInfo.Topic topic;

    /**
     * Collects videos from every loaded page in arrival order; handed to the adapter in
     * updateViews and emptied in releaseResources.
     */
    protected List<DataItem> items = new ArrayList<>();

    public static TopicFragment newInstance(Bundle args) {
        TopicFragment fragment = new TopicFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onResume() {
        super.onResume();
        isVisible = true;
    }

    @Override
    public void onPause() {
        super.onPause();
        isVisible = false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments must be set, as newInstance does, or this lookup fails; the id feeds the
        // loader URL, video parsing and scroll statistics.
        topicId = getArguments().getString(TOPIC_ID_KEY);
    }

    @Override
    protected AbsListView createListView() {
        // The whole page is inflated here, so createContentView, which returns rootView, depends
        // on this method having run first.
        rootView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.fragment_topic, null, false);
        titleBar = (CommonTitleBar) rootView.findViewById(R.id.common_titlebar_layout);
        // Starts transparent so the header image shows through; updateTitleAlpha switches it as
        // the list scrolls.
        titleBar.setBackgroundAlpha(0);
        titleBar.setRightIcon(R.drawable.icon_share);
        titleBar.setTitleBarListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                final int resId = v.getId();
                if(R.id.title_bar_right_icon == resId) {
                    onShareClick(topic);
                }
            }
        });
        return (ListView) rootView.findViewById(R.id.common_list_view);
    }

    @Override
    protected ViewGroup createContentView() {
        return rootView;
    }

    @Override
    protected void showLoading() {
        setViewVisible(refreshLayout, true);
    }

    @Override
    protected void setupListView(AbsListView listView) {
        // The header is added before setAdapter, since ListView on older platform versions needs
        // header views added before an adapter is set.
        addTopicHeader(listView);
        adapter = new VideoListAdapter(getActivity(), new ListItemTypeResolver(), playerView, this, 7, "topic");
        // The adapter doubles as the player controller, so base-class calls through
        // playerController reach it.
        playerController = adapter;
        adapter.setListView(listView);
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }

    /**
     * Views are rebuilt from topic and items only after a successful load; refreshViewState(false)
     * runs in both cases.
     */
    private void updateEmptyState(boolean loaded) {
        if (loaded) {
            updateViews();
        }
        refreshViewState(false);
    }

    private void updateViews() {
        // The title is set only once a topic has been parsed; the header hides itself when given a
        // null topic.
        if(titleBar != null && topic != null) {
            titleBar.setTitle(topic.title);
        }
        if(headerView != null) {
            headerView.setData(topic);
        }
        if(adapter != null) {
            adapter.setItems(items);
        }
    }

    @Override
    protected void releaseResources() {
        super.releaseResources();
        adapter = null;
        items.clear();
    }

    @Override
    protected DataLoader createDataLoader() {
        NetDataLoader loader = new NetDataLoader(createVideoLoader(DIRECTION_UP), QueryParams.create()) {
            @Override
            protected void onResponse(JSONObject response, int total) {
                // A response without a parsable topic keeps the earlier one, so a later page need
                // not repeat the topic info.
                CategoryInfo.Topic t = TopicParser.parseTopic(response);
                if(t != null) {
                   topic = t;
                }
                // Videos are appended rather than replacing the list, so each page adds to it; a
                // null or empty result leaves items as they were.
                List<VideoResInfo> res = VideoListParser.parseVideoListByTag(response, topicId);
                if(res != null && !res.isEmpty() && items != null){
                    items.addAll(res);
                }
                // Runs before the views update and decides, from the topic and items now held,
                // whether the fallback title bar is shown.
                pausePlayback();
                updateEmptyState(true);
            }

            @Override
            public boolean isEmpty() {
                // Emptiness is judged by all items gathered so far, not by the last response
                // alone.
                return items.isEmpty();
            }

            @Override
            protected void onError(int errorCode) {
                pausePlayback();
                updateEmptyState(false);
            }
        };
        loader.setRetryOnFailure(true);
        loader.setPaged(true);
        return loader;
    }


    private ApiUrlBuilder createVideoLoader(String direction) {
        return new RawUrlLoader(UrlUtils.buildTopicDetailUrl(topicId));
    }

    @Override
    public void onScroll(AbsListView view, int first, int visible, int total) {
        Logger2.debug(TAG, "onScroll firstVisibleItem:" + first + ",visibleItemCount:" + visible + ",totalItemCount:" + total);
        super.onScroll(view, first, visible, total);
        ListView listView = (ListView) view;
        int headerViewCount = listView.getHeaderViewsCount();
        int footerViewCount = listView.getFooterViewsCount();
        Logger2.debug(TAG, "onScroll headCount:"  + headerViewCount + ",footerCount:" + footerViewCount);
        // With only header and footer rows there is nothing to page or track, so the rest of the
        // method is skipped.
        if(total <= headerViewCount + footerViewCount){
            Logger2.debug(TAG, "onScroll return");
            return;
        }

        if(dataLoader != null) {
            // Only in LOAD_STATE_NORMAL does reaching the end call loadData, so scroll events in
            // other load states start no further request.
            if(dataLoader.getLoadState() == DataLoader.LOAD_STATE_NORMAL) {
                // first plus visible equals total exactly when the last row is on screen; e.g.
                // first 6, visible 4, total 10 loads the next page.
                int lastVisibleItem = first + visible;
                if(lastVisibleItem == total) {
                   loadData();
                    StatHelper.reportActionExtEvent(AppContextHolder.getContext(), "scream_theme", "slide", "", "", topicId);
                }
            }
        }

        // While the header is the first row, scrollY is how far its top has moved above the list
        // top, e.g. a top of -120 gives 120.
        if(first == 0) {
            View firstView = view.getChildAt(0);
            Logger2.debug(TAG, "onScroll: firstView:" + firstView);
            if(firstView != null  && firstView instanceof TopicHeader) {
                scrollY = - firstView.getTop();
                headerHeightPx = firstView.getHeight();
                Logger2.debug(TAG, "onScroll: firstView:" + firstView + ",firstView top:" + firstView.getTop()
                                + ",mScrollY:" + scrollY + ",mHeaderHeight:" + headerHeightPx );
                updateTitleAlpha(scrollY);
            }
        } else if(first > 0) {
            Logger2.debug(TAG, "onScroll: firstView > 1");
            // Once the header has left the screen, passing headerHeight gives a scale of exactly 1
            // and an opaque bar.
            updateTitleAlpha(headerHeight);
        }
        if(adapter != null) {
            // Gets both the list row total and the adapter count, which differ by the header and
            // footer rows.
            checkPlayerVisibility(view, total, adapter.getCount());
        }

    }


    private void addTopicHeader(final AbsListView listView) {
        if(listView instanceof ListView) {
            // Inflated without a parent and then added as the list header; its share clicks come
            // back to onShareClick.
            headerView = (TopicHeader) LayoutInflater.from(AppContextHolder.getContext()).inflate(R.layout.topic_header_layout, null);
            headerView.setTopicHeaderClickListener(this);
            ((ListView)listView).addHeaderView(headerView);
        }
    }

    private void updateTitleAlpha(int scrollY) {
        Logger2.debug(TAG, "setBackgroundAlpha: scrollY:" + scrollY);
        // Scale is the scrolled share of headerHeight and the alpha is all or nothing, not faded;
        // with headerHeight 300, scrollY 150 gives 0.5 and a clear bar, 300 gives 1.0 and an
        // opaque one.
        float scale = scrollY * 1.0f / headerHeight;
        Logger2.debug(TAG, "setBackgroundAlpha: scale:" + scale);
        if (scale >= 1) {
            titleBar.setBackgroundAlpha(1);
        } else {
            titleBar.setBackgroundAlpha(0);
        }
    }

    @Override
    public void onShareClick(CategoryInfo.Topic topic) {
        // The title bar icon passes the topic field, which stays null until a response with a
        // topic arrives, so nothing is shared before then.
        if(topic == null) {
            return;
        }
        if(playerView != null) {
            // Records whether this share actually paused playback, so resumeRunnable restarts only
            // what was paused here.
            pendingResume = playerView.pauseOperation();
        }

        VideoResInfo infoForShare = new VideoResInfo();
        infoForShare.title = topic.title;
        String subTitle = topic.subtitle;
        // The thumbnail field carries the subtitle text, or a default description when the
        // subtitle is empty.
        infoForShare.thumbnail = TextUtils.isEmpty(subTitle) ? AppContextHolder.getContext().getResources().getString(R.string.share_topic_default_desc) : subTitle;
        infoForShare.coverUrl = topic.avatar;
        infoForShare.shareUrl = topic.shareUrl;

        // resumeRunnable is passed so the dialog helper can restart playback.
        ShareDialogHelper.showShareDialog(getContext(), infoForShare, resumeRunnable, "theme", "clickshare",
                AppContextHolder.getContext().getResources().getString(R.string.text_share_subject),
                ShareHelper.ShareType.SHARE_TOPIC, null, null, new ShareCallback(){

                    @Override
                    public void onStart() {
                        StatHelper.reportActionEvent(AppContextHolder.getContext(), "scream_share2", "clicktheme_cancel");

                    }

                    @Override
                    public void onSuccess() {

                    }

                    @Override
                    public void onFailure() {

                    }
                });

        StatHelper.reportActionEvent(AppContextHolder.getContext(), "scream_share2", "clicktheme");
    }

    /**
     * Resumes at most once per pause: pendingResume is cleared before resume, so a second run does
     * nothing.
     */
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            if(playerView != null && pendingResume) {
                pendingResume = false;
                playerView.resume();
            }
        }
    };
    private boolean pendingResume = false;

    private int scrollY = 0;
    private int headerHeightPx = 0;

    // Shows a plain title bar while there is no topic content, and removes it once content is loaded.
    private void pausePlayback() {
        // No views are added or removed once the activity is gone or finishing.
        if(getActivity() == null || getActivity().isFinishing()) {
            return;
        }

        if(topic != null && items != null && !items.isEmpty()) {
            // With content present and no fallback bar added, there is nothing to remove.
            if(stickyTitleBar == null) {
                return;
            }
            View container = rootView;
            if(container instanceof ViewGroup) {
                ((ViewGroup)container).removeView(stickyTitleBar);
            }
        } else {
            // Keeps a second fallback bar from being added on each later empty or failed response.
            if(stickyTitleBar != null) {
                return;
            }
            stickyTitleBar = (CommonTitleBar) LayoutInflater.from(getActivity()).inflate(R.layout.common_titlebar_layout, null);
            View container = rootView;
            if(container instanceof ViewGroup) {
                ((ViewGroup)container).addView(stickyTitleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            }
        }
    }

    @Override
    public void onVideoRemoved(VideoResInfo videoInfo) {
        if(videoInfo == null) {
            return;
        }
        // Removes only the first item whose videoId equals the removed video's id; items that are
        // null or not VideoResInfo are skipped, and an empty target id removes nothing.
        if(items.size() > 0) {
            String targetId = videoInfo.videoId;
            if(TextUtils.isEmpty(targetId)) {
                return;
            }

            Iterator<DataItem> iterator = items.iterator();
            while (iterator.hasNext()) {
                DataItem item = iterator.next();
                if (item == null || !(item instanceof VideoResInfo)) {
                    continue;
                }
                VideoResInfo entry = (VideoResInfo) item;
                final String currentId = entry.videoId;
                if (targetId.equals(currentId)) {
                    // Removal goes through the iterator so the loop can continue safely past the
                    // change, then the adapter is notified to redraw.
                    iterator.remove();
                    if (adapter != null) {
                        adapter.notifyDataSetChanged();
                    }
                    break;
                }
            }
        }
    }

    @Override
    protected String getPageId() {
        return "DC_topic";
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    protected boolean isRefreshable() {
        return true;
    }

}
