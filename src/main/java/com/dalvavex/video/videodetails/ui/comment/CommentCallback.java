/*
 * Callback through which comment views report a signed change in the comment count.
 */
package com.dalvavex.video.videodetails.ui.comment;

public interface CommentCallback {

    void onCommentCountChanged(int delta);

}
