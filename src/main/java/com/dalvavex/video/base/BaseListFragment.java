/*
 * Ties a DataLoader to an AbsListView that has a load-more footer and an overlay for loading,
 * retry and empty states. onCreateView builds the list and footer, onViewCreated adds the overlay
 * above the fragment root, and onActivityCreated creates the loader once. loadData asks the loader
 * for more data, then applyViewState reads its load state and emptiness to decide which overlay,
 * footer and list views are visible. Loads start from resume, visibility changes, scrolling to the
 * last row, the retry buttons and network reconnection. onDestroyView cancels work and drops the
 * views, but the loader survives for the next view.
 */
package com.dalvavex.video.base;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.os.Parcelable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.dalvavex.net.NetworkStatusManager;
import com.dalvavex.utils.thread.BackgroundExecutor;
import com.dalvavex.video.R;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.image.AbsListScrollPauseListener;
import com.dalvavex.video.video.BaseVideoListFragment;
import com.dalvavex.video.widget.GridViewWithHeader;
import com.dalvavex.video.widget.NoSaveStateFrameLayout;

/**
 * List 页面基类
 * 实现统一的 绑数据/加载/展示 流程
 */
public abstract class BaseListFragment extends BaseFragment implements
        View.OnClickListener, AbsListView.OnScrollListener, NetworkStatusManager.NetworkStatusListener {

    /**
     * Results of updateScrollDirection; SCROLL_UNSET covers every move that is neither forward nor
     * still.
     */
    protected static final int SCROLL_NONE = 0;
    protected static final int SCROLL_FORWARD = 1;
    protected static final int SCROLL_UNSET = -1;

    /**
     * 最外层整个容器的根View <br>
     */
    protected ViewGroup contentView;
    protected View refreshRoot;
    protected AbsListView listView;
    /**
     * 顶层loading view
     */
    protected View refreshLayout;
    /**
     * 加载下一页 loading view
     */
    protected View footerView;
    /**
     * content view的容器view
     */
    protected ViewGroup listContainer;
    protected DataLoader dataLoader;
    protected int scrollState = AbsListView.OnScrollListener.SCROLL_STATE_IDLE;
    /**
     * Scroll position saved in onPause and restored in the next onResume.
     */
    private Parcelable listState;

    private boolean homeStyle = true;

    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // listView is cleared in onDestroyView, so each new view gets a fresh list, footer and
        // scroll listener.
        if (listView == null) {
            listView = createListView();
            listView.setOnScrollListener(new AbsListScrollPauseListener(
                    Fresco.getImagePipeline(), false, true, this));
            footerView = inflater.inflate(R.layout.common_list_foot, null);
            // The footer is added before setupListView runs and stays hidden until applyViewState
            // shows it.
            addFooter(listView, footerView);
            footerView.findViewById(R.id.footer_refresh_retry).setOnClickListener(this);
            footerView.setVisibility(View.GONE);
            setupListView(listView);
        }
        contentView = createContentView();
        if (contentView == null) {
            // Without a custom content view, the list container, or else the list itself, is
            // passed to NoSaveStateFrameLayout.wrap.
            contentView = NoSaveStateFrameLayout.wrap(listContainer == null ? listView : listContainer);
        }
        // Paired with removeListener in onDestroyView.
        NetworkStatusManager.getInstance().addListener(this);
        return contentView;
    }

    /**
     * 子类可重载本方法，返回自定义的listview<br>
     */
    protected AbsListView createListView() {
        return (ListView) LayoutInflater.from(getActivity()).inflate(R.layout.common_list_view, null, false);
    }


    protected void addFooter(AbsListView listView, View footer) {
        if (listView instanceof ListView) {
            ((ListView) listView).addFooterView(footer);
        } else if (listView instanceof GridViewWithHeader) {
            ((GridViewWithHeader) listView).addFooterView(footer);
        }
    }

    /**
     * 创建内容View。如果不重写本方法，默认使用listView作为内容View<br>
     * 如果需要在外侧包容器，例如TopBar，可重写本方法，并用 {@link NoSaveStateFrameLayout#wrap(android.view.View)}方法创建content view<br>
     */
    protected ViewGroup createContentView() {
        return null;
    }

    @SuppressLint("InflateParams")
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // refreshRoot is rebuilt once per view, since onDestroyView clears it.
        if (refreshRoot == null) {
            refreshRoot = LayoutInflater.from(getActivity()).inflate(R.layout.common_refresh_root, null);
            refreshLayout = refreshRoot.findViewById(R.id.refresh_layout);
            initNoContentView((ViewGroup) refreshRoot.findViewById(R.id.common_no_content));
            refreshRoot.findViewById(R.id.common_retry_btn).setOnClickListener(this);
            if (refreshLayout != null) {
                if (homeStyle) {
                    // Hides the loading indicator that applyViewState never toggles for this
                    // fragment type: common_loading for BaseVideoListFragment subclasses, and
                    // common_loading_home for all others.
                    setViewVisible(refreshLayout.findViewById(this instanceof BaseVideoListFragment ? R.id.common_loading : R.id.common_loading_home), false);
                } else {
                    setViewVisible(refreshLayout.findViewById(R.id.common_loading_home), false);
                }
            }
        }
        View fragmentRoot = getFragmentRoot();
        // Added last, the overlay sits above the list; a root that is not a ViewGroup gets no
        // overlay.
        if (fragmentRoot instanceof ViewGroup) {
            ((ViewGroup) fragmentRoot).addView(refreshRoot, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    protected View getFragmentRoot() {
        return getView();
    }

    protected void initNoContentView(ViewGroup root) {
    }

    protected abstract void showLoading();

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The loader is kept through onDestroyView, so a recreated view reuses it and its data.
        if (dataLoader == null) {
            dataLoader = createDataLoader();
        }
    }

    /**
     * 子类实现本方法，创建dataloader。
     */
    protected abstract DataLoader createDataLoader();

    /**
     * 子类实现本方法，初始化listview
     */
    protected abstract void setupListView(AbsListView listView);

    /**
     * dataloader没有数据且不在加载中时调用loadData，<br>
     * 否则（没有dataloader或已有数据）刷新界面状态
     */
    protected void checkAndLoad() {
        // Loads only when a loader exists, has no data and is not in state 3, which applyViewState
        // treats as loading. A null or non-empty loader just refreshes the views with init true.
        // An empty loader already in state 3 is left alone.
        if (dataLoader == null || !dataLoader.isEmpty() || dataLoader.getLoadState() == DataLoader.LOAD_STATE_LOADING) {
            if (dataLoader == null || !dataLoader.isEmpty()) {
                refreshViewState(true);
            }
        } else {
            loadData();
        }
    }

    private void retryOnNetworkRestored() {
        // Reloads only a loader in state 2, which applyViewState shows as retry.
        if (dataLoader != null && dataLoader.getLoadState() == DataLoader.LOAD_STATE_FAILED) {
            loadData();
        }
    }

    /**
     * 刷新
     */
    protected void startRefresh() {
        // Ignored while in state 3. Otherwise the two hooks run in order, the state is set to 1
        // and loading starts.
        if (dataLoader != null && dataLoader.getLoadState() != DataLoader.LOAD_STATE_LOADING) {
            prepareRefresh();
            onRefreshStart();
            dataLoader.setLoadState(DataLoader.LOAD_STATE_NORMAL);
            loadData();
        }
    }

    /**
     * 准备刷新，在onRefreshStart之前执行
     */
    protected void prepareRefresh() {
    }

    protected void onRefreshStart() {
    }

    protected boolean shouldRefreshOnResume() {
        return false;
    }

    @Override
    public void onResume() {
        super.onResume();
        if (listState != null && listView != null) {
            listView.onRestoreInstanceState(listState);
        }
        // Only the page the user sees loads; hidden ViewPager pages wait for setUserVisibleHint.
        if (getUserVisibleHint()) {
            if (shouldRefreshOnResume()) {
                startRefresh();
            } else {
                checkAndLoad();
            }
        }
    }

    @Override
    public void onPause() {
        if (listView != null) {
            listState = listView.onSaveInstanceState();
        }
        BackgroundExecutor.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
        super.onPause();
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        // Skips calls made before the loader and view exist, since setUserVisibleHint can arrive
        // before either.
        if (isVisibleToUser && dataLoader != null && getView() != null) {
            checkAndLoad();
        }
    }

    @Override
    public void onDestroyView() {
        // Pending loads, and requests HttpClient holds for this fragment, are cancelled before the
        // views go. The view fields are then nulled so the next onCreateView and onViewCreated
        // rebuild them.
        if (dataLoader != null) {
            dataLoader.cancel();
        }
        HttpClient.cancelRequests(this);
        releaseResources();
        refreshRoot = null;
        listView = null;
        refreshLayout = null;
        footerView = null;
        NetworkStatusManager.getInstance().removeListener(this);
        super.onDestroyView();
    }

    protected abstract void releaseResources();

    protected void onLoadingChanged(boolean b) {
    }

    protected void refreshViewState(boolean init) {
        applyViewState(init, dataLoader);
    }

    protected void applyViewState(boolean init, DataLoader loader) {
        // init shows the subclass's loading state first; the loader's state then decides the rest.
        if (init) {
            showLoading();
        }
        if (loader == null) {
            return;
        }
        int loadState = loader.getLoadState();
        boolean isNoContent = loader.isEmpty();
        boolean isLoading = loadState == DataLoader.LOAD_STATE_LOADING;
        boolean isRetry = loadState == DataLoader.LOAD_STATE_FAILED;
        boolean isEnd = loadState == DataLoader.LOAD_STATE_FINISHED;
        if (refreshLayout != null && footerView != null) {
            // With an empty loader, the overlay shows loading in state 3, retry in state 2, and
            // the no-content view otherwise, which is also the only case where onLoadingChanged
            // gets true.
            if (isNoContent) { // 内容完全没有
                if (homeStyle) {
                    setViewVisible(refreshLayout.findViewById(this instanceof BaseVideoListFragment ? R.id.common_loading_home : R.id.common_loading), isLoading);
                } else {
                    setViewVisible(refreshLayout.findViewById(R.id.common_loading_home), false);
                    setViewVisible(refreshLayout.findViewById(R.id.common_loading), isLoading);
                }
                setViewVisible(refreshLayout.findViewById(R.id.common_retry), isRetry);
                setViewVisible(refreshLayout.findViewById(R.id.common_no_content), !isLoading && !isRetry);
                onLoadingChanged(!isLoading && !isRetry);
            } else {
                // With data, every overlay part is hidden and the footer shows progress unless the
                // state is 4 (end) or 2 (retry); the end text needs both state 4 and hasFooterEnd.
                setViewVisible(refreshLayout.findViewById(R.id.common_loading_home), false);
                setViewVisible(refreshLayout.findViewById(R.id.common_loading), false);
                setViewVisible(refreshLayout.findViewById(R.id.common_retry), false);
                setViewVisible(refreshLayout.findViewById(R.id.common_no_content), false);

                // 滚动到底部，loading
                setViewVisible(footerView.findViewById(R.id.RefreshProgress), !isEnd && !isRetry);
                TextView footerEnd = (TextView) footerView.findViewById(R.id.footer_end);
                if (isEnd && hasFooterEnd()) {
                    setViewVisible(footerEnd, true);
                    footerEnd.setText(getResources().getString(R.string.footer_end_1));
                } else {
                    setViewVisible(footerEnd, false);
                }
                setViewVisible(footerView.findViewById(R.id.footer_refresh_retry), isRetry);
            }
        }
        // setViewVisible ignores null, so this runs even without refreshLayout. The overlay shows
        // only when there is no data; the list and footer show only when there is.
        setViewVisible(refreshLayout, isNoContent);
        setViewVisible(getListView(), !isNoContent);
        setViewVisible(footerView, !isNoContent);
    }

    /**
     * 子类可以重写本方法，返回自定义的listview <br>
     * 默认返回默认listview
     */
    protected View getListView() {
        return listView;
    }

    protected void setViewVisible(View footerEnd, boolean show) {
        if (footerEnd != null) {
            footerEnd.setVisibility(show ? View.VISIBLE : View.GONE);
        }
    }

    protected boolean hasFooterEnd() {
        return false;
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The footer retry goes through retry so that subclasses can change it, while the overlay
        // retry button loads directly.
        if (id == R.id.footer_refresh_retry) {
            retry();
        } else if (id == R.id.common_retry_btn) {
            loadData();
        }
    }

    /**
     * 请求下一页数据
     */
    protected void loadData() {
        if (dataLoader != null) {
            dataLoader.loadData();
        }
        // Refreshes the views right after the request, so they show whatever state the loader
        // reports on return.
        refreshViewState(false);
    }

    /**
     * 重试
     */
    protected void retry() {
        loadData();
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // A list with at most one row, such as only the footer, never triggers paging.
        if (totalItemCount <= 1) {
            return;
        }
        // Loads the next page when the loader is in state 1 and the last row is visible. For
        // example, first visible row 10 with 5 visible out of 15 total triggers it.
        if (dataLoader != null && dataLoader.getLoadState() == DataLoader.LOAD_STATE_NORMAL &&
                firstVisibleItem + visibleItemCount == totalItemCount) { // 滑到尾部了
            loadData();
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        this.scrollState = scrollState;
    }

    private int lastFirstVisible = 0;
    private int lastTop = Integer.MIN_VALUE;
    private int scrollDirection = SCROLL_NONE;

    public void updateScrollDirection(AbsListView view, int firstVisibleItem) {
        View topItemView = view.getChildAt(0);
        int top = topItemView == null ? 0 : topItemView.getTop();

        // The first call seeds lastTop, so that call compares the top against itself.
        if (lastTop == Integer.MIN_VALUE) {
            lastTop = top;
        }

        int scrollDirection = SCROLL_UNSET;
        // Forward means the first visible row index went down, or the same row moved down. From
        // row 3 at top -20, row 3 at -10 gives SCROLL_FORWARD, row 3 at -20 again gives
        // SCROLL_NONE, and row 4 gives SCROLL_UNSET.
        if (firstVisibleItem < lastFirstVisible || (firstVisibleItem == lastFirstVisible && top > lastTop)) {
            scrollDirection = SCROLL_FORWARD;
        } else if (firstVisibleItem == lastFirstVisible && top == lastTop) {
            scrollDirection = SCROLL_NONE;
        }
        lastFirstVisible = firstVisibleItem;
        lastTop = top;

        this.scrollDirection = scrollDirection;
    }

    public int getScrollDirection() {
        return scrollDirection;
    }


    @Override
    public void onNetworkStatusChanged(boolean connect) {
        if (connect) {
            retryOnNetworkRestored();
        }
    }

    public void smoothScrollListBy(final int step) {
        if (listView != null) {
            // Scrolls by step pixels over 200 milliseconds.
            listView.smoothScrollBy(step, 200);
        }
    }
}
