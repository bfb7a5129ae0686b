/*
 * Binds top-level comments into list rows: avatar, display name, message, a friendly post time and
 * up to two reply previews, with a "read more" tag when more replies exist. Tapping a reply
 * preview of a comment that has two previews and a subNum above two adds a sub-comment fragment
 * over the list container. That fragment gets the source id from setSourceId and the callback from
 * setCommentListener, so both setters should run before rows can be tapped. The hosting context
 * must be a FragmentActivity for that step.
 */
package com.dalvavex.video.videodetails.ui.comment;

import android.content.Context;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DateTimeUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean.Comment;

public class CommentListAdapter extends BaseListAdapter<Comment> {

    /**
     * Handler whose pending callbacks and messages release() clears; call release when the adapter
     * is discarded.
     */
    private Handler handler = new Handler();

    private CommentCallback listener;

    private String commentSourceId;

    public CommentListAdapter(Context context, int cell_avideo_comment_parent2) {
        super(context, cell_avideo_comment_parent2);
    }

    @Override
    public void bindHolder(com.dalvavex.video.adapter.ViewHolder viewHolder, final Comment comment) {

        // Falls back to the default portrait when there is no user info, no avatar URL, or the URL
        // equals this one fixed address.
        if (comment.userInfo != null && comment.userInfo.avatarUrl != null && !comment.userInfo.avatarUrl.equals("http://img.example/t010bb36b4f28218ab2.png")) {
            viewHolder.setImageUrl(R.id.image_view, comment.userInfo.avatarUrl);
        } else {
            viewHolder.setImageRes(R.id.image_view, R.drawable.default_portrait);
        }

        viewHolder.setOnClickListenerById(R.id.image_view, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StatHelper.reportActionLabelEvent(AppContextHolder.getContext(), "scream_commment", "clickauthor", "list");
            }
        });

        // Name choice: no user info gives the no-nickname string; otherwise a non-empty nickName
        // wins; otherwise userName is used unless it is empty or starts with "360u" in any letter
        // case, so "360U42" also falls back to the no-nickname string.
        String nickname = (comment.userInfo == null) ? context.getString(R.string.comment_no_nickname) :
                (!TextUtils.isEmpty(comment.userInfo.nickName) ? comment.userInfo.nickName : ((!TextUtils.isEmpty(comment.userInfo.userName) && !comment.userInfo.userName.toLowerCase().startsWith("360u"))
                ? comment.userInfo.userName : context.getString(R.string.comment_no_nickname)));

        viewHolder.setText(R.id.tv_username, nickname);
        viewHolder.setText(R.id.tv_message, comment.message);
        String tags = DateTimeUtils.formatFriendlyTime(DateTimeUtils.parseTimestamp(comment.postDate, "yyyy-MM-dd HH:mm:ss"));
        viewHolder.setText(R.id.tv_tag, tags);

        // subComments must be non-null here. Rows are recycled, so every branch below sets the
        // visibility of both previews explicitly instead of relying on the state left by an
        // earlier binding.
        if (comment.subComments.size() == 0) {
            viewHolder.findView(R.id.sub1).setVisibility(View.GONE);
            viewHolder.findView(R.id.sub2).setVisibility(View.GONE);
        }
        if (comment.subComments.size() > 0) {
            viewHolder.findView(R.id.sub1).setVisibility(View.VISIBLE);
            Comment c1 = comment.subComments.get(0);
            nickname = (c1.userInfo == null) ? context.getString(R.string.comment_no_nickname) :
                    (!TextUtils.isEmpty(c1.userInfo.nickName) ? c1.userInfo.nickName : ((!TextUtils.isEmpty(c1.userInfo.userName) && !c1.userInfo.userName.toLowerCase().startsWith("360u"))
                    ? c1.userInfo.userName : context.getString(R.string.comment_no_nickname)));
            viewHolder.setText(R.id.tv_comment_sub1, nickname + " : " + c1.message);
        }
        if (comment.subComments.size() > 1) {
            viewHolder.findView(R.id.sub2).setVisibility(View.VISIBLE);
            Comment c2 = comment.subComments.get(1);
            nickname = (c2.userInfo == null) ? context.getString(R.string.comment_no_nickname) :
                    (!TextUtils.isEmpty(c2.userInfo.nickName) ? c2.userInfo.nickName : ((!TextUtils.isEmpty(c2.userInfo.userName) && !c2.userInfo.userName.toLowerCase().startsWith("360u"))
                    ? c2.userInfo.userName : context.getString(R.string.comment_no_nickname)));
            viewHolder.setText(R.id.tv_comment_sub2, nickname + " : " + c2.message);
            // subNum is the total reply count; with exactly two, both are already shown, while
            // subNum 5 shows the read_more text formatted with 5.
            if (comment.subNum == 2) {
                viewHolder.findView(R.id.tv_tag_sub2).setVisibility(View.GONE);
            } else {
                viewHolder.findView(R.id.tv_tag_sub2).setVisibility(View.VISIBLE);
                String tag2 = String.format(context.getString(R.string.read_more), comment.subNum);
                viewHolder.setText(R.id.tv_tag_sub2, tag2);
            }
        } else {
            viewHolder.findView(R.id.sub2).setVisibility(View.GONE);
        }

        viewHolder.setOnClickListenerById(R.id.sub1, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the full reply list only when two previews exist and more replies remain,
                // e.g. subNum 3; with subNum 2 a tap does nothing.
                if (comment.subComments.size() > 1 && comment.subNum > 2) {
                    openSubComments(comment);
                }
            }
        });
        viewHolder.setOnClickListenerById(R.id.sub2, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (comment.subComments.size() > 1 && comment.subNum > 2) {
                    openSubComments(comment);
                }
            }
        });
        viewHolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }

    private void openSubComments(Comment comment) {
        // Passes commentSourceId as set by setSourceId, which stays null if that setter was never
        // called.
        CommentSubListFragment subCommentsListFragment = CommentSubListFragment.newInstance(commentSourceId, comment, false);
        subCommentsListFragment.setScrollListener(listener);
        // The fragment is added over R.id.comment_list_container without a back stack entry, and
        // the cast requires context to be a FragmentActivity.
        if (null != subCommentsListFragment) {
            ((FragmentActivity) context).getSupportFragmentManager().
                    beginTransaction().add(R.id.comment_list_container, subCommentsListFragment).commit();
        }
        StatHelper.reportActionEvent(AppContextHolder.getContext(), "scream_commment", "commentdetail");
    }

    public void setCommentListener(CommentCallback listener1) {
        listener = listener1;
    }

    public void setSourceId(String id) {
        commentSourceId = id;
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
