/*
 * Relative layout for the comment detail view. When XML inflation finishes, it finds its
 * comment_root child and keeps it as a LinearLayout in commentRoot. The constructors only pass
 * their arguments through to RelativeLayout.
 */
package com.dalvavex.video.videodetails.ui.comment;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.dalvavex.video.R;

/**
 * 视频评论详情控件.
 */
public class CommentDetailController extends RelativeLayout {

    // 评论根View
    private LinearLayout commentRoot;


    public CommentDetailController(Context context) {
        super(context);
    }

    public CommentDetailController(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CommentDetailController(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Children exist only once inflation has finished, so the lookup cannot happen in a
        // constructor.
        bindViews();
    }

    private void bindViews() {
        this.commentRoot = (LinearLayout) findViewById(R.id.comment_root);
    }
}
