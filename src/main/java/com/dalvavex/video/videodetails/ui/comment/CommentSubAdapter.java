/*
 * Binds reply comments into rows of a sub-comment list, using the same avatar and display-name
 * fallbacks as CommentListAdapter. The message view is a FolderTextView whose fold line is set to
 * 99 before the text goes in, and the friendly post time is followed by a middle-dot separator.
 * release() clears anything pending on the adapter's handler.
 */
package com.dalvavex.video.videodetails.ui.comment;

import android.content.Context;
import android.os.Handler;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.utils.DateTimeUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean.Comment;
import com.dalvavex.video.widget.FolderTextView;

public class CommentSubAdapter extends BaseListAdapter<Comment> {
    private Context context3;
    private String refer;
    private Handler handler = new Handler();

    public CommentSubAdapter(Context context2, int cell_avideo_comment_parent2, String tid, String refer2) {
        super(context2, cell_avideo_comment_parent2);
        this.context3 = context2;
        this.refer = refer2;
    }

    @Override
    public void bindHolder(ViewHolder viewHolder, Comment comment) {

        if (comment.userInfo != null && comment.userInfo.avatarUrl != null && !comment.userInfo.avatarUrl.equals("http://img.example/t010bb36b4f28218ab2.png")) {
            viewHolder.setImageUrl(R.id.image_view, comment.userInfo.avatarUrl);
        } else {
            viewHolder.setImageRes(R.id.image_view, R.drawable.default_portrait);
        }

        // A blank nickName falls to userName, and a userName beginning with "360u" in any letter
        // case falls to the no-nickname string.
        String nickname = (comment.userInfo == null) ? context3.getString(R.string.comment_no_nickname) :
                (!TextUtils.isEmpty(comment.userInfo.nickName) ? comment.userInfo.nickName : ((!TextUtils.isEmpty(comment.userInfo.userName) && !comment.userInfo.userName.toLowerCase().startsWith("360u"))
                ? comment.userInfo.userName : context3.getString(R.string.comment_no_nickname)));

        viewHolder.setText(R.id.tv_username, nickname);

        ((FolderTextView) viewHolder.findView(R.id.tv_message)).setFoldLine(99);
        viewHolder.setText(R.id.tv_message, comment.message);

        String tags = DateTimeUtils.formatFriendlyTime(DateTimeUtils.parseTimestamp(comment.postDate, "yyyy-MM-dd HH:mm:ss"));
        // The separator is appended after formatting, so tv_tag always ends with " · ", even when
        // the formatted time is empty.
        tags = tags + " · ";
        viewHolder.setText(R.id.tv_tag, tags);
    }

    public void release() {
        handler.removeCallbacksAndMessages(null);
    }
}
