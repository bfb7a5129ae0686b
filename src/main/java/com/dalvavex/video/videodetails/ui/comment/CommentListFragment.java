/*
 * Shows the paged list of top-level comments for one video URL, using CommentListLoader with type
 * 1. A NetDataLoader fetches each page, using the postDate of the last loaded comment as the
 * cursor and "0" before any exist. Each response is appended to commentData and pushed to the
 * adapter. Scrolling near the end asks for the next page while the loader is in normal state, and
 * reloadComments restarts from "0". A player view is also created from the shared PlayerHolder on
 * create and dropped on release.
 */
package com.dalvavex.video.videodetails.ui.comment;

import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.NumberParser;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.videodetails.loader.CommentListLoader;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean;
import com.dalvavex.video.video.bean.UniqueIdProvider;

import org.json.JSONObject;

import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

/**
 * Title: comment fragment for get comment<br/>
 */

public class CommentListFragment extends BaseListFragment {

    private static final String BUNDLE_URL="bundle_url";

    private String url;
    private CommentListAdapter commentAdapter;
    /**
     * Holds every page loaded so far. The adapter is given this list, and the postDate of its last
     * item is the cursor for the next request.
     */
    private CommentsDecodeBean commentData = new CommentsDecodeBean();

    private PlayerView playerView;
    private CommentCallback scrollListener;

    public static CommentListFragment newInstance(String args) {
        CommentListFragment instance = new CommentListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_URL, args);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The URL comes only from the arguments set by newInstance; it also tags the bean and
        // becomes the adapter's source id.
        url = getArguments().getString(BUNDLE_URL);
        commentData.setUrl(url);

        createPlayerView();
    }

    /**
     * Changes only the field: commentData keeps the URL from onCreate, while loaders and queries
     * built later use the new value.
     */
    public void setUrl(String url) {
        this.url = url;
    }

    @Override
    protected void showLoading() {
        setViewVisible(refreshLayout, true);
    }

    @Override
    protected void setupListView(AbsListView listView) {
        commentAdapter = new CommentListAdapter(getActivity(), R.layout.fragment_video_details_comments_item);
        listView.setAdapter(commentAdapter);
        commentAdapter.setSourceId(url);
        commentAdapter.setCommentListener(scrollListener);
    }

    private void notifyLoadResult(boolean loaded) {
        if (loaded) {
            refreshAdapterData();
        }
        // Runs on success and on failure so the base class can update its loading and empty views;
        // only a success refreshes the adapter.
        refreshViewState(false);
    }

    private void refreshAdapterData() {
        if( commentAdapter!=null ) {
            commentAdapter.setItems(commentData.comments);
        }
    }

    @Override
    protected void releaseResources() {
        // The adapter is released before the reference is dropped. Clearing the list means a
        // loader created later starts again from cursor "0".
        commentAdapter.release();
        commentAdapter=null;
        commentData.comments.clear();
        playerView = null;
    }

    @Override
    protected DataLoader createDataLoader() {
        String timestamp;
        // Cursor for the first request: with three comments held, the third one's postDate is
        // sent; with none, "0" is sent.
        if (commentData.comments.size()>0) {
            timestamp = commentData.comments.get(commentData.comments.size()-1).postDate;
        }else {
            timestamp = "0";
        }

        // The type argument is 1 and the last argument is empty here, whereas
        // CommentSubListFragment passes 2 and the parent comment id.
        return new NetDataLoader(new CommentListLoader(url, 1, timestamp, "")) {
                @Override
                public boolean isEmpty() {
                    return commentData.comments.isEmpty();
                }

                @Override
                protected void onResponse(JSONObject json, int pn) {
                    CommentsDecodeBean data = new CommentsDecodeBean();
                    data.setUrl(url);
                    // A page that fails to parse leaves the totals and the list unchanged, but it
                    // still ends in notifyLoadResult(true).
                    if (data.parseComments(json) != null) {
                        commentData.total = data.total;
                        commentData.next = data.next;
                        commentData.pages = data.pages;
                        commentData.comments.addAll(data.comments);
                        // next == 0 marks the last page; the FINISHED state stops onScroll from
                        // asking for more, because onScroll loads only in NORMAL state.
                        if (commentData.next == 0) {
                            setLoadState(LOAD_STATE_FINISHED);
                        }
                    }
                    // An empty-list stat is reported whenever this response's bean holds no
                    // comments.
                    if(data.comments.isEmpty()){
                        StatHelper.reportActionEvent(AppContextHolder.getContext(), "scream_commment", "listempty");
                    }
                    notifyLoadResult(true);
                }

                @Override
                protected void onError(int err) {
                    notifyLoadResult(false);
                }
        };
    }

    @Override
    public void onScrollStateChanged(AbsListView absListView, int scrollState) {
        super.onScrollStateChanged(absListView, scrollState);
        if( scrollListener!=null ) {
            // The list's scroll state is passed on through onCommentCountChanged.
            scrollListener.onCommentCountChanged(scrollState);
        }
    }

    @Override
    public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Lists with at most one item never trigger paging.
        if (totalItemCount <= 1) {
            return;
        }
        if(null != dataLoader) {
            if (DataLoader.LOAD_STATE_NORMAL == dataLoader.getLoadState()) {
                // Loads more when the visible window is within two items of the end, for example
                // first 10 plus 8 visible is 18, which is at least 20 - 2 = 18, so it loads.
                if(firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
                    String timestamp = null;
                    if (commentData.comments.size()>0) {
                        timestamp = commentData.comments.get(commentData.comments.size()-1).postDate;
                    }else {
                        timestamp = "0";
                    }

                    // The same loader is reused with a new query for the next cursor; the NORMAL
                    // check above keeps this from firing while a load runs or after FINISHED.
                    dataLoader.resetQuery(new CommentListLoader(url, 1, timestamp, ""));
                    loadData();
                }
            }
        }
    }

    private void createPlayerView() {
        PlayerHolder playerHolder = PlayerHolder.getInstance();
        playerView = playerHolder.createPlayerView(
                getContext(), UniqueIdProvider.getUniqueId());
    }

    public void reloadComments() {
        // Ignored while a load is running. Otherwise a FINISHED state is reset to NORMAL, the held
        // list is emptied and the query restarts from "0".
        if (null != dataLoader && dataLoader.getLoadState() != DataLoader.LOAD_STATE_LOADING) {
            dataLoader.setLoadState(DataLoader.LOAD_STATE_NORMAL);
            commentData.comments.clear();
            dataLoader.resetQuery(new CommentListLoader(url, 1, "0", ""));
            dataLoader.loadData();
            // The now-empty list is pushed to the adapter at once, so old comments disappear
            // before the first new page arrives.
            notifyLoadResult(true);
        }
    }

    public int getTotalCount(){
        // Total from the most recent parsed page; 0 before any page has arrived.
        return commentData != null ? commentData.total : 0;
    }
    @Override
    protected void initNoContentView(ViewGroup subHeaderView) {
        // Fills the no-content placeholder with the no-comment image and text, skipping any child
        // view that is not found.
        if(subHeaderView != null){
            ImageView imgView = (ImageView)subHeaderView.findViewById(R.id.common_no_content_img);
            TextView tvView = (TextView)subHeaderView.findViewById(R.id.common_no_content_title);
            if(imgView != null) {
                NumberParser.setViewDrawable(imgView, NumberParser.loadDrawable(getResources(), R.drawable.common_no_pinglun));
            }
            if(tvView != null){
                tvView.setText(AppContextHolder.getContext().getString(R.string.common_no_comment));
            }
        }
    }

    @Override
    protected String getPageId() {
        return null;
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }
}
