/*
 * Shows one comment and its replies. A header with the parent comment's avatar, name, text,
 * relative time and like area sits above a list of replies. The replies are loaded page by page
 * with CommentListLoader type 2 and the parent comment id. Paging follows the top-level list: the
 * cursor is the last reply's postDate, starting at "0", and responses are appended to commentData.
 * A scroll near the end loads more, and reloadComments restarts. The back tag removes this
 * fragment and, when the callback is a DetailActionListener, asks it to close the sub view.
 */
package com.dalvavex.video.videodetails.ui.comment;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DateTimeUtils;
import com.dalvavex.utils.NumberFormatUtils;
import com.dalvavex.utils.NumberParser;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.videodetails.CommentActions;
import com.dalvavex.video.videodetails.ui.adapter.DetailAdapter;
import com.dalvavex.video.videodetails.loader.CommentListLoader;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean;
import com.dalvavex.video.widget.FolderTextView;

import org.json.JSONObject;

/**
 * 评论详情fragment
 */
public class CommentSubListFragment extends BaseListFragment {

    /**
     * Argument keys written by the two factory methods.
     */
    private static final String BUNDLE_URL="bundle_url";
    private static final String BUNDLE_COMMENT = "bundle_comment";
    private static final String BUNDLE_SHOW_DIALOG = "bundle_show_dialog";
    private static final String BUNDLE_VIDEO = "bundle_video";

    private LinearLayout headerView;
    private SimpleDraweeView avatarView;
    private TextView usernameView;
    private FolderTextView messageView;
    private TextView tagView;
    private TextView tagBackView;

    private String url;	//视频链接
    private TextView replyView;    //回复的点击
    /**
     * Parent comment; its id scopes every reply query and the like call, and its likes and isLiked
     * fields are changed in place after a like.
     */
    private CommentsDecodeBean.Comment comment;	//某条评论
    private CommentSubAdapter commentAdapter;
    /**
     * Replies loaded so far; the postDate of the last one is the cursor for the next page.
     */
    private CommentsDecodeBean commentData = new CommentsDecodeBean();
    private VideoResInfo videoInfo;
    /**
     * Set through setScrollListener. It gets scroll state changes and, when it is also a
     * DetailActionListener, the close request from the back tag.
     */
    private CommentCallback scrollListener;

    /**
     * BUNDLE_VIDEO is not written here, so videoInfo stays null after onCreate.
     */
    public static CommentSubListFragment newInstance(String url,CommentsDecodeBean.Comment comment,boolean isShowReplyDialog) {
        CommentSubListFragment instance = new CommentSubListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_URL, url);
        bundle.putParcelable(BUNDLE_COMMENT, comment);
        bundle.putBoolean(BUNDLE_SHOW_DIALOG,isShowReplyDialog);
        instance.setArguments(bundle);
        return instance;
    }

    /**
     * Same as newInstance, but the video info is also stored and read back into videoInfo.
     */
    public static CommentSubListFragment newInstanceWithVideo(String url,CommentsDecodeBean.Comment comment,boolean isShowReplyDialog,VideoResInfo videoInfo) {
        CommentSubListFragment instance = new CommentSubListFragment();
        Bundle bundle = new Bundle();
        bundle.putString(BUNDLE_URL, url);
        bundle.putParcelable(BUNDLE_COMMENT, comment);
        bundle.putBoolean(BUNDLE_SHOW_DIALOG,isShowReplyDialog);
        bundle.putParcelable(BUNDLE_VIDEO, videoInfo);
        instance.setArguments(bundle);
        return instance;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        url = getArguments().getString(BUNDLE_URL);
        // The comment parcel must be present, because setupListView, the like handler and every
        // loader dereference comment.
        comment = getArguments().getParcelable(BUNDLE_COMMENT);
        commentData.setUrl(url);
        videoInfo = getArguments().getParcelable(BUNDLE_VIDEO);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View result = super.onCreateView(inflater, container, savedInstanceState);
        // The base list view is painted white, so the panel is opaque.
        result.setBackgroundColor(Color.WHITE);
        return result;
    }

    @Override
    protected void showLoading() {
        setViewVisible(refreshLayout, true);
    }

    @Override
    protected void setupListView(AbsListView absListView) {
        // The header is built and added before setAdapter, which older ListView versions require
        // for header views.
        initHeader();
        ((ListView)absListView).addHeaderView(headerView);
        // The adapter receives the URL and the parent comment id with the item layout.
        commentAdapter = new CommentSubAdapter(getActivity(),R.layout.fragment_video_details_comments_details_item,url,comment.id);
        absListView.setAdapter(commentAdapter);
    }

    private void initHeader(){
        headerView = (LinearLayout) LayoutInflater.from(getContext()).inflate(R.layout.fragment_video_details_comment_details_header, null, false);
        avatarView = (SimpleDraweeView) headerView.findViewById(R.id.image_view);
        usernameView = (TextView) headerView.findViewById(R.id.tv_username);
        messageView = (FolderTextView) headerView.findViewById(R.id.tv_message);
        tagView = (TextView) headerView.findViewById(R.id.tv_tag);
        tagBackView = (TextView) headerView.findViewById(R.id.tv_tag_back);
        // The back tag and the reply text both route clicks to this fragment's onClick.
        tagBackView.setOnClickListener(this);
        replyView=(TextView)headerView.findViewById(R.id.header_tv_reply);
        replyView.setOnClickListener(this);
        // The like request sends the URL, comment id and current like count; the Runnable updates
        // the header when likeComment invokes it.
        headerView.findViewById(R.id.zan_click_area).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommentActions.likeComment(CommentSubListFragment.this.getContext(), url, comment.id,
                        comment.likes, new Runnable() {
                            @Override
                            public void run() {
                                comment.isLiked = true;
                                // likes is held as a string, so it is parsed, incremented and
                                // stored back: "41" becomes "42" before it is formatted for
                                // display.
                                comment.likes = String.valueOf(NumberParser.parseLong(comment.likes)+1);
                                String likeTxt = String.format(getContext().getString(R.string.format_num),
                                        NumberFormatUtils.formatCount(NumberParser.parseLong(comment.likes), "%1$d万", "%1$s亿"));
                                ((TextView) view).setText(likeTxt);
                                view.setVisibility(View.VISIBLE);
                                StatHelper.reportActionLabelEvent(AppContextHolder.getContext(), "scream_commment", "good", "main");
                            }
                        });
            }
        });

        // 头部点击不做处理
        headerView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        bindHeader();
    }

    private void bindHeader() {
        // The bundled default portrait is shown when user info or the avatar URL is missing or
        // equals the fixed default address; otherwise ImageLoader loads the URL.
        if (comment.userInfo == null
                || comment.userInfo.avatarUrl == null
                || comment.userInfo.avatarUrl.equals("http://cdn.example/default_portrait.png")) {
            avatarView.setImageResource(R.drawable.default_portrait);
        } else {
            ImageLoader.setImageUrl(avatarView, comment.userInfo.avatarUrl);
        }

        // A missing user or an empty nickname falls back to the comment_no_nickname string.
        String nickname = (comment.userInfo == null || TextUtils.isEmpty(comment.userInfo.nickName))
                ? AppContextHolder.getContext().getString(R.string.comment_no_nickname) : comment.userInfo.nickName;

        usernameView.setText(nickname);
        // A fold limit of 99 lines is set before the message text is applied.
        messageView.setFoldLine(99);
        messageView.setText(comment.message);
        // postDate is parsed with the "yyyy-MM-dd HH:mm:ss" pattern and shown as a friendly
        // relative time in the tag view.
        String message = DateTimeUtils.formatFriendlyTime(
                DateTimeUtils.parseTimestamp(comment.postDate, "yyyy-MM-dd HH:mm:ss"));
        tagView.setText(message);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The back tag closes the sub list, reply clicks are not passed to the base class, and
        // every other view goes to super.onClick.
        if (id == R.id.tv_tag_back) {
            closeSubComments();
        } else if (id != R.id.header_tv_reply) {
            super.onClick(v);
        }
    }

    private void closeSubComments() {
        // The removal is committed first, and the callback is told afterwards.
        getActivity().getSupportFragmentManager()
                .beginTransaction()
                .remove(this)
                .commit();
        // Only a callback that is also a DetailAdapter.DetailActionListener is told, through
        // openSubComments with null arguments and false.
        if (scrollListener instanceof DetailAdapter.DetailActionListener) {
            ((DetailAdapter.DetailActionListener) scrollListener).openSubComments(null, null, false);
        }
        StatHelper.reportActionEvent(AppContextHolder.getContext(), "scream_commment", "backcomment");
    }

    private void notifyLoadResult(boolean loaded) {
        if (loaded) {
            refreshAdapterData();
        }
        // Runs on success and on failure, so the base view state is refreshed either way; only a
        // success pushes data to the adapter.
        refreshViewState(false);
    }

    private void refreshAdapterData() {
        if( commentAdapter!=null ) {
            commentAdapter.setItems(commentData.comments);
        }
    }

    @Override
    protected void releaseResources() {
        // The adapter is released through refreshAdapter before the reference is dropped; clearing
        // the replies lets a new loader start from "0".
        refreshAdapter();
        commentAdapter=null;
        commentData.comments.clear();
    }

    /**
     * Calls release on the adapter. The adapter must be non-null, which holds only between
     * setupListView and releaseResources.
     */
    public void refreshAdapter(){
        commentAdapter.release();
    }

    @Override
    protected DataLoader createDataLoader() {
        // Cursor: the postDate of the last held reply, or "0" when none are loaded.
        String timestamp = null;
        if (commentData.comments.size()>0) {
            timestamp = commentData.comments.get(commentData.comments.size()-1).postDate;
        }else {
            timestamp = "0";
        }

        // Type 2 together with the parent comment id asks for replies to that comment rather than
        // top-level comments.
        return new NetDataLoader(new CommentListLoader(url, 2, timestamp, comment.id)) {
                @Override
                public boolean isEmpty() {
                    return commentData.comments.isEmpty();
                }

                @Override
                protected void onResponse(JSONObject json, int pn) {
                    CommentsDecodeBean data = new CommentsDecodeBean();
                    data.setUrl(url);
                    // Merges a parsed page the same way the top-level list does; no empty-list
                    // stat is reported here.
                    if (data.parseComments(json) != null) {
                        commentData.total = data.total;
                        commentData.next = data.next;
                        commentData.pages = data.pages;
                        commentData.comments.addAll(data.comments);
                        // next == 0 marks the last page; FINISHED blocks further paging from
                        // onScroll.
                        if (commentData.next == 0) {
                            setLoadState(LOAD_STATE_FINISHED);
                        }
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
                // Loads more within two items of the end, for example first 5 plus 6 visible is
                // 11, which is at least 13 - 2 = 11, so it loads.
                if(firstVisibleItem + visibleItemCount >= totalItemCount - 2) {
                    String timestamp = null;
                    if (commentData.comments.size()>0) {
                        timestamp = commentData.comments.get(commentData.comments.size()-1).postDate;
                    }else {
                        timestamp = "0";
                    }

                    // The loader is reused with the new cursor and the same parent id.
                    dataLoader.resetQuery(new CommentListLoader(url, 2, timestamp, comment.id));
                    loadData();
                }
            }
        }
    }

    public void reloadComments() {
        // Ignored while a load is running. Otherwise the state is reset to NORMAL, replies are
        // cleared and the query restarts from "0" for the same parent.
        if (null != dataLoader && dataLoader.getLoadState() != DataLoader.LOAD_STATE_LOADING) {
            dataLoader.setLoadState(DataLoader.LOAD_STATE_NORMAL);
            commentData.comments.clear();
            dataLoader.resetQuery(new CommentListLoader(url, 2, "0", comment.id));
            dataLoader.loadData();
            // The emptied list is shown at once, so old replies disappear before the new page
            // arrives.
            notifyLoadResult(true);
        }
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
            if(tvView != null) {
                tvView.setText(AppContextHolder.getContext().getString(R.string.common_no_comment));
            }
        }
    }

    /**
     * Must be called before a scroll or a back tap for the callback to receive them; until then
     * both are skipped.
     */
    public void setScrollListener(CommentCallback scrollListener) {
        this.scrollListener = scrollListener;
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
