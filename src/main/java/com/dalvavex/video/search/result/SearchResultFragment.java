/*
 * Paged search-result list: search() clears the list and starts a network query for the keyword,
 * and each response appends the parsed videos and refreshes the adapter. Scrolling near the end
 * loads the next page. The anonymous NetDataLoader shares the fragment's videos list and reports
 * back through refreshAdapter and refreshViewState. isPendingScrollToTop makes the first page of a
 * new search jump to row 0, and is cleared once a scroll-triggered load starts. The server's errno
 * decides whether a response counts as an error, as the last page, or both.
 */
package com.dalvavex.video.search.result;

import android.text.TextUtils;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.NumberParser;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.loader.VideoListParser;
import com.dalvavex.video.sdkconfig.UrlBuilder;
import com.dalvavex.video.videodetails.loader.RawUrlLoader;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class SearchResultFragment extends BaseListFragment {
    private static final String TAG = "SearchResultFragment";
    /**
     * Shared by the adapter, which displays it, and the loader, which appends to it; set to null
     * in releaseResources.
     */
    private List<VideoResInfo> videos = new ArrayList<>();
    private SearchResultAdapter adapter;
    private AbsListView listView;
    /**
     * Starts empty, so createDataLoader returns null until search supplies a keyword.
     */
    private String keyword = "";
    private boolean isPendingScrollToTop = false;

    public void search(String keyword) {
        this.keyword = keyword;
        // When no loader exists yet, the keyword must be non-empty: createDataLoader returns null
        // for an empty keyword, and dataLoader is used just below.
        if (dataLoader == null) {
            dataLoader = createDataLoader();
        }
        // Old results are cleared first, so the new first page does not append to the previous
        // search.
        if (videos != null) {
            videos.clear();
        }
        if (adapter != null) {
            adapter.setKeyword(keyword);
        }
        // onScroll only loads more while the state is LOAD_STATE_NORMAL, so the state is reset for
        // the new query before the query URL is replaced.
        dataLoader.setLoadState(DataLoader.LOAD_STATE_NORMAL);
        dataLoader.resetQuery(createRequest(this.keyword));
        dataLoader.reload();
        // Makes the first response of this search move the list back to row 0 in refreshAdapter.
        isPendingScrollToTop = true;
        refreshViewState(true);
    }

    @Override
    protected void showLoading() {
        setViewVisible(refreshLayout, true);
    }

    @Override
    protected void initNoContentView(ViewGroup contentView) {
        if (contentView != null) {
            ImageView img = (ImageView) contentView.findViewById(R.id.common_no_content_img);
            TextView title = (TextView) contentView.findViewById(R.id.common_no_content_title);
            if (img != null)
                NumberParser.setImageDrawable(img, NumberParser.getDrawable(getResources(), R.drawable.search_no_content));
            if (title != null)
                title.setText(AppContextHolder.getContext().getString(R.string.search_no_content));
        }
    }

    @Override
    protected void setupListView(AbsListView absListView) {
        // The adapter wraps the same list the loader appends to, and it also handles item clicks.
        adapter = new SearchResultAdapter(getActivity(), videos, new SearchResultTypeProvider());
        absListView.setOnItemClickListener(adapter);
        absListView.setAdapter(adapter);
        listView = absListView;
    }

    private void refreshAdapter() {
        if (adapter != null) {
            adapter.setItems(videos);
            // listView is assigned together with adapter in setupListView, so it is non-null here;
            // the jump is skipped when there are no results.
            if (isPendingScrollToTop && !videos.isEmpty()) {
                listView.setSelection(0);
            }
        }
    }

    @Override
    protected void onLoadingChanged(boolean empty) {
        if (empty) {
            StatHelper.reportActionLabelReferEvent(AppContextHolder.getContext(), "scream_search", "result", "empty", keyword);
        }
    }

    @Override
    protected void releaseResources() {
        adapter = null;
        videos = null;
        contentView = null;
    }

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    protected DataLoader createDataLoader() {
        // Callers receive null for an empty keyword.
        if (TextUtils.isEmpty(keyword)) {
            return null;
        }
        NetDataLoader dataLoader = new NetDataLoader(createRequest(keyword)) {
            @Override
            protected void onResponse(JSONObject json, int page) {
                Logger2.debug(TAG, "json-->" + json);
                // Pages are appended. A null or empty parse leaves the list unchanged, but the
                // adapter and view state are still refreshed.
                List<VideoResInfo> results = VideoListParser.parseVideoList(json);
                if (results != null && results.size() > 0) {
                    videos.addAll(results);
                }
                refreshAdapter();
                SearchResultFragment.this.refreshViewState(false);
            }

            @Override
            protected boolean handleErrorResponse(JSONObject json) {
                String errcode;
                boolean isError;
                // A missing body fails the load with a fixed local code and counts as handled.
                if (json == null) {
                    setLoadState(LOAD_STATE_FAILED);
                    onError(-500006);
                    return true;
                }
                // A missing errno defaults to "0", which means success. Example: errno "200003" is
                // not an error, and isLastPage below stops paging; errno "100" sets the failed
                // state and goes to handleErrorCode.
                errcode = json.optString("errno", "0");
                // errno 200002, 200003 and 200004 are not treated as errors
                isError = !errcode.equals("0") && !errcode.equals("200002") && !errcode.equals("200003") && !errcode.equals("200004");
                if (isError) {
                    setLoadState(LOAD_STATE_FAILED);
                    handleErrorCode(errcode);
                }
                return isError;
            }

            @Override
            protected boolean isLastPage(JSONObject json) {
                // ORs the base check with the errno test, so either one ends paging; errno
                // "200004" is neither an error nor a last page.
                boolean b = super.isLastPage(json);
                if (json != null) {
                    // errno 200002 and 200003 also mark the last page
                    b |= json.optString("errno", "0").equals("200002") || json.optString("errno", "0").equals("200003");
                }
                return b;
            }

            @Override
            protected void onError(int error) {
                // A failure only refreshes the view state and leaves videos as it was.
                SearchResultFragment.this.refreshViewState(false);
            }

            @Override
            public boolean isEmpty() {
                // Also reports empty after releaseResources has set videos to null.
                return videos == null || videos.isEmpty();
            }
        };
        dataLoader.setPaged(true);
        return dataLoader;
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    @Override
    protected boolean hasFooterEnd() {
        return true;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A list with one item or none never triggers more loading.
        if (totalItemCount <= 1) {
            return;
        }
        // Loads when the last visible row comes within three of the total. Example: first 10,
        // visible 8, total 20 gives 21 ≥ 20, so it loads; with total 22, 21 < 22 and it waits.
        if (dataLoader != null && dataLoader.getLoadState() == DataLoader.LOAD_STATE_NORMAL
                && (firstVisibleItem + visibleItemCount + 3 >= totalItemCount)) {
            StatHelper.reportActionLabelEvent(AppContextHolder.getContext(), "scream_search", "slip", "search_result");
            // Cleared so that appended pages do not jump the list back to the top.
            isPendingScrollToTop = false;
            loadData();
        }
    }

    private RawUrlLoader createRequest(String keyword) {
        // Used both when the loader is created and on every new search to replace its query.
        return new RawUrlLoader(UrlBuilder.buildSearchUrl(keyword));
    }
}
