/*
 * Binds the rows of a video detail list into recycled views and picks the binder from
 * DetailTypeSelector's view type constants. The rows are related videos, comments with up to two
 * replies, an empty-comment notice, an avatar and ads. Row taps arrive through onItemClick, which
 * dispatches on the item's runtime class. Click listeners attached while binding handle the
 * avatar, the reply lines and the message text. Navigation goes to an optional
 * DetailActionListener set through setListener, and each forward is dropped while it is null. The
 * string from setSource is the first argument of every sub-comment request.
 */
package com.dalvavex.video.videodetails.ui.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.analytics.AnalyticsReporter;
import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DateTimeUtils;
import com.dalvavex.utils.NumberFormatUtils;
import com.dalvavex.utils.NumberParser;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.adapter.ViewTypeSelector;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.cache.MaxValueCache;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.AdActionText;
import com.dalvavex.video.record.VideoRecorder;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean;
import com.dalvavex.video.videodetails.beans.PlaceholderItemBean;
import com.dalvavex.video.videodetails.beans.UnparsedItemBean;
import com.dalvavex.video.videodetails.ui.fragment.VideoPgcDetailsFragment;
import com.zensato.praise.anim.AnimationTask;
import com.dalvavex.video.widget.FolderTextView;

/**
 * The adapter also acts as the list's item click listener, so row taps and row binding share the
 * same item types.
 */
public class DetailAdapter extends BaseListAdapter<DataItem> implements AdapterView.OnItemClickListener {
    /**
     * Receives navigation requests; it may be null, in which case taps that would forward to it do
     * nothing.
     */
    private DetailActionListener listener;

    /**
     * Passed as the video ID argument of openSubComments; it stays null until setSource is called.
     */
    private String source;

    public void setListener(DetailActionListener listener) {
        this.listener = listener;
    }

    /**
     * Groups a video with its enter and exit animation tasks and an index, so both animations can
     * be stopped with one call.
     */
    public static class AnimationRecycleCallback {
        public VideoResInfo info;
        public AnimationTask enterAnimator;
        public AnimationTask exitAnimator;

        public int index;

        /**
         * Cancels whichever of the two tasks is set and skips a null one, so it can be called when
         * neither has started.
         */
        public void cancelAnimations() {
            if (enterAnimator != null) {
                enterAnimator.cancel();
            }

            if (exitAnimator != null) {
                exitAnimator.cancel();
            }
        }
    }

    /**
     * Callbacks through which the adapter hands navigation to its host.
     */
    public interface DetailActionListener {
        void loadMoreRelated();
        void onCommentMoreClick();
        /**
         * from tells where the selection came from; this adapter passes 1 for taps on related
         * videos.
         */
        void onItemSelected(VideoResInfo video, int from);
        /**
         * all is false for taps on a reply line and true for taps on the comment row or its
         * message text.
         */
        public void openSubComments(String videoId, CommentsDecodeBean.Comment comment, boolean all);
    }

    /**
     * Only the fragment's context is handed to the base adapter, together with the selector that
     * decides each row's type and layout.
     */
    public DetailAdapter(VideoPgcDetailsFragment videoPgcDetailsFragment, ViewTypeSelector<DataItem> selector) {
        super(videoPgcDetailsFragment.getContext(),selector);
    }

    @Override
    public void bindHolder(ViewHolder holder, DataItem item) {
        // The view type for the holder's position selects the binder; types with no case here,
        // such as idle and more rows, get nothing beyond their layout.
        switch (getItemViewType(holder.getPosition())) {
            case DetailTypeSelector.TYPE_VIDEO:
                bindVideo(holder, item);
                break;
            case DetailTypeSelector.TYPE_AVATAR:
                bindAvatar(holder, item);
                break;
            case DetailTypeSelector.TYPE_COMMENT:
                bindComment(holder,item);
                break;
            case DetailTypeSelector.TYPE_EMPTY:
                bindNoComment(holder,item);
                break;
            case DetailTypeSelector.TYPE_AD:
                bindAd(holder,item);
                break;
            default:
                break;
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The item comes from the AdapterView, so a position that maps to no item yields null and
        // the tap is ignored.
        DataItem item = (DataItem) parent.getItemAtPosition(position);
        if (item == null) {
            return;
        }

        // Checks by runtime class, in order: related video, load-more placeholder, comment-more
        // item, comment, ad; anything else is ignored.
        if (item instanceof VideoResInfo) {
            onVideoClick((VideoResInfo) item);
        } else if (item instanceof PlaceholderItemBean) {
            onRelateMore();
        } else if(item instanceof UnparsedItemBean){
            onCommentMore();
        }else if(item instanceof CommentsDecodeBean.Comment){
            onCommentItemClick();
        }else if(item instanceof IncomeData){
            onAdClick((IncomeData) item,view);
        }
    }

    private void onCommentItemClick(){
    }

    private void onCommentMore(){
        if (this.listener != null) {
            this.listener.onCommentMoreClick();
        }
    }

    private void onRelateMore() {
        if (this.listener != null) {
            this.listener.loadMoreRelated();
        }
    }

    private void onVideoClick(VideoResInfo video) {
        if (this.listener != null) {
            this.listener.onItemSelected(video, 1);
        }
    }
    private void onAdClick(IncomeData data, View view){
        if (data != null) {
            // The row view's context is cast to Activity, so the list must be hosted in an
            // Activity context.
            data.OnAdClick((Activity) view.getContext(), view);
        }
    }
    private void bindNoComment(ViewHolder holder,DataItem item){
        // Fills the shared empty-content layout with the no-comment title and image.
        holder.setText(R.id.common_no_content_title, context.getResources().getString(R.string.common_no_comment));
        NumberParser.setImageDrawable((ImageView) holder.findView(R.id.common_no_content_img),NumberParser.loadDrawable(context.getResources(),R.drawable.common_no_pinglun));
    }

    private void bindAd(ViewHolder holder,DataItem item){
        if (item ==null){
            return;
        }
        if (item instanceof IncomeData) {
            IncomeData data = (IncomeData) item;
            String contentImageUrl = data.getContentImgUrl();
            // An empty URL is passed on as null rather than as an empty string; video covers
            // follow the same rule.
            if (TextUtils.isEmpty(contentImageUrl)) {
                contentImageUrl = null;
            }
            holder.setImageUrl(R.id.vedio_image, contentImageUrl);
            holder.setText(R.id.devio_title, data.GetDescript());
            holder.setText(R.id.video_media_publisher, data.getTitle());
            String adActionText = AdActionText.getActionText(data);
            holder.setText(R.id.video_ad_oprator, adActionText);
            View rootView = holder.getRootView();
            // An ad impression is reported each time this row is bound while it has a root view.
            if (rootView != null && data != null){
                data.OnAdShow(rootView);
            }
        }
    }

    private void bindVideo(final ViewHolder holder, DataItem item){
        if (item == null) {
            return;
        }

        // Type selection guarantees this cast; info.author must also be non-null because its name
        // is read below.
        final VideoResInfo info = (VideoResInfo) item;
        VideoRecorder.recordRelatedView(info);
        onBindCommon(holder);

        String coverUrl = info.coverUrl;
        if (TextUtils.isEmpty(coverUrl)) {
            coverUrl = null;
        }
        holder.setImageUrl(R.id.vedio_image, coverUrl);
        holder.setText(R.id.devio_title, info.title);
        holder.setText(R.id.video_media_publisher, info.author.authorName);
        // The play count goes through MaxValueCache, keyed by video ID, before formatting.
        // NumberFormatUtils gets a pattern with an integer argument for the 万 unit and one with a
        // string argument for the 亿 unit. Its result fills the list's play-count format string.
        holder.setText(R.id.video_media_watch_count,
                String.format(context.getResources().getString(R.string.video_list_item_play_count_format), 
                		NumberFormatUtils.formatCount(MaxValueCache.getInstance().updateMax(info.videoId, info.playCount), "%1$d万", "%1$s亿")));
        holder.setText(R.id.tv_video_duration, info.duration);
        
        // The watch-later icon and its click area are hidden. The area's tag is reset to true on
        // every bind because a recycled row may still carry a tag from an earlier item.
        holder.setVisible(R.id.video_media_later, false);
        holder.setVisible(R.id.video_media_later_click_area, false);
        holder.findView(R.id.video_media_later_click_area).setTag(Boolean.valueOf(true));
        
        
        holder.setOnClickListenerById(R.id.video_media_later_click_area, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A missing or non-Boolean tag counts as clickable; only an explicit false tag
                // blocks the tap.
                boolean canClick = true;
                Object canClickVal = view.getTag();
                if (canClickVal instanceof Boolean) {
                    canClick = (Boolean)canClickVal;
                }
                
                if (canClick) {
                    onVideoLaterClick(holder,info);
                }
                
            }
        });
        
        // Reports the detail view for this related video on every bind, with a relate referer
        // appended to its share URL.
        AnalyticsReporter.reportVideoDetail("v_detail", info.shareUrl, "&referer=" + "relate");
        StatHelper.reportOnce(context, "scream_show", info.videoId, "show", "detail");
    }
    private void onVideoLaterClick(ViewHolder holder,VideoResInfo info) { 
    }
    
    
    private void bindAvatar(ViewHolder holder, DataItem item){
        // Shows a fixed local avatar image whatever the item is; a layout without this view is
        // skipped.
        SimpleDraweeView imageView = (SimpleDraweeView) holder.findView(R.id.user_avatar);
        if(imageView != null){
            ImageLoader.setResourceImage(imageView, R.drawable.touxiang_hongse);
        }
    }

    private void bindComment(final ViewHolder holder, DataItem item) {
        if(item == null){
            return;
        }

        // Type selection guarantees this cast; comment.subComments must be non-null because its
        // size is read unconditionally below.
        final CommentsDecodeBean.Comment comment = (CommentsDecodeBean.Comment) item;
            //头像

            if(comment.userInfo != null &&  comment.userInfo.avatarUrl != null && !comment.userInfo.avatarUrl.equals("http://p1.images.example/default_avatar.png")){
                // The remote avatar is used only when user info exists and its URL is neither null
                // nor one fixed default URL; every other case falls to the local default portrait.
                holder.setImageUrl(R.id.image_view,comment.userInfo.avatarUrl);
            }else{
                holder.setImageRes(R.id.image_view,R.drawable.default_portrait);
            }

            holder.setOnClickListenerById(R.id.image_view, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Tapping the avatar only records a statistics event; it does not navigate.
                    StatHelper.reportActionLabelEvent(AppContextHolder.getContext(), "scream_commment", "clickauthor", "list");
                }
            });

            //用户名
            String username;
            // The name falls back in order: no user info gives the no-nickname string, then a
            // non-empty nickname, then a user name not starting with 360u in any letter case, else
            // the no-nickname string. For example, an empty nickname with userName 360U_abc gives
            // the no-nickname string. Both reply lines repeat this rule.
            if(comment.userInfo == null){
                username = context.getString(R.string.comment_no_nickname);
            }else if(!TextUtils.isEmpty(comment.userInfo.nickName)){
                username = comment.userInfo.nickName;
            }else if(!TextUtils.isEmpty(comment.userInfo.userName) && !comment.userInfo.userName.toLowerCase().startsWith("360u")){
                username = comment.userInfo.userName;
            }else{
                username = context.getString(R.string.comment_no_nickname);
            }

            holder.setText(R.id.tv_username,username);

            //文本
            holder.setText(R.id.tv_message,comment.message);

            //时间
            String message = DateTimeUtils.formatFriendlyTime(DateTimeUtils.parseTimestamp(comment.postDate,"yyyy-MM-dd HH:mm:ss"));
            // postDate is parsed with the pattern yyyy-MM-dd HH:mm:ss and then shown as a friendly
            // relative time.
            holder.setText(R.id.tv_tag,message);


            // Visibility is set in both directions on each bind because recycled rows keep
            // whatever visibility their previous comment left.
            if(comment.subComments.size()==0){
                holder.findView(R.id.sub1).setVisibility(View.GONE);
                holder.findView(R.id.sub2).setVisibility(View.GONE);
            }

            //回复评论
            if(comment.subComments.size()>0){
                holder.findView(R.id.sub1).setVisibility(View.VISIBLE);
                // At most the first two replies are shown inline.
                CommentsDecodeBean.Comment subComment = comment.subComments.get(0);

                String subUserName;
                if(subComment.userInfo == null){
                    subUserName = context.getString(R.string.comment_no_nickname);
                }else if(!TextUtils.isEmpty(subComment.userInfo.nickName)){
                    subUserName = subComment.userInfo.nickName;
                }else if(!TextUtils.isEmpty(subComment.userInfo.userName) && !subComment.userInfo.userName.toLowerCase().startsWith("360u")){
                    subUserName = subComment.userInfo.userName;
                }else{
                    subUserName = context.getString(R.string.comment_no_nickname);
                }

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(subUserName).append(" : ").append(subComment.message);
                ForegroundColorSpan what = new ForegroundColorSpan(Color.parseColor("#416598"));
                // Colours only the name. For subUserName Amy and message hi, the text is Amy : hi
                // and the span covers characters 0 to 3.
                spannableStringBuilder.setSpan(what,0,subUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setText(R.id.tv_comment_sub1,spannableStringBuilder);
            }

            if(comment.subComments.size()>1){
                holder.findView(R.id.sub2).setVisibility(View.VISIBLE);
                CommentsDecodeBean.Comment subComment = comment.subComments.get(1);

                String subUserName;
                if(subComment.userInfo == null){
                    subUserName = context.getString(R.string.comment_no_nickname);
                }else if(!TextUtils.isEmpty(subComment.userInfo.nickName)){
                    subUserName = subComment.userInfo.nickName;
                }else if(!TextUtils.isEmpty(subComment.userInfo.userName) && !subComment.userInfo.userName.toLowerCase().startsWith("360u")){
                    subUserName = subComment.userInfo.userName;
                }else{
                    subUserName = context.getString(R.string.comment_no_nickname);
                }

                SpannableStringBuilder spannableStringBuilder = new SpannableStringBuilder();
                spannableStringBuilder.append(subUserName).append(" : ").append(subComment.message);
                ForegroundColorSpan what = new ForegroundColorSpan(Color.parseColor("#416598"));
                spannableStringBuilder.setSpan(what,0,subUserName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                holder.setText(R.id.tv_comment_sub2,spannableStringBuilder);

                // With subNum 2 both replies are shown and the read-more line is hidden. Any other
                // value shows it, e.g. subNum 5 formats read_more with 5.
                if (comment.subNum == 2) {
                    holder.findView(R.id.tv_tag_sub2).setVisibility(View.GONE);
                }else{
                    holder.findView(R.id.tv_tag_sub2).setVisibility(View.VISIBLE);
                    String  moreCommentMsg = String.format(context.getString(R.string.read_more),comment.subNum);
                    holder.setText(R.id.tv_tag_sub2,moreCommentMsg);
                }
            }else{
                holder.findView(R.id.sub2).setVisibility(View.GONE);
            }

            // A reply tap opens the sub-comment view with all false only when at least two replies
            // are present and subNum exceeds 2; otherwise it does nothing.
            holder.setOnClickListenerById(R.id.sub1, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( comment.subComments.size()>1&&comment.subNum>2){
                        onCommentClick(comment);
                    }
                }
            });
            holder.setOnClickListenerById(R.id.sub2, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if( comment.subComments.size()>1&&comment.subNum>2){
                        onCommentClick(comment);
                    }
                }
            });
        // The whole row uses the same condition but asks for all replies.
        holder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if( comment.subComments.size()>1&&comment.subNum>2){
                        onCommentClick(comment,true);
                }
            }
        });

        // Taps on the message text are handled here. When the view's click-tail flag is set the
        // tap is not forwarded, and the flag is then cleared so the next tap starts unmarked.
        holder.setOnClickListenerById(R.id.tv_message, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                FolderTextView folderTextView = (FolderTextView) holder.findView(R.id.tv_message);
                boolean isClickTail = folderTextView.getClickTail();
                if( (isClickTail == false) && comment.subComments.size()>1&&comment.subNum>2){
                    onCommentClick(comment,true);
                }
                folderTextView.setClickTail(false);
            }
        });

    }

    /**
     * Request used by the reply lines; source is passed as the video ID.
     */
    private void onCommentClick( CommentsDecodeBean.Comment  comment) {
        if (this.listener != null) {
            this.listener.openSubComments(source,comment,false);
        }
    }
    /**
     * Same request with an explicit all flag; like the other variant, it does nothing without a
     * listener.
     */
    private void onCommentClick( CommentsDecodeBean.Comment  comment, boolean all) {
        if (this.listener != null) {
            this.listener.openSubComments(source,comment,all);
        }
    }


    /**
     * Should be set before the first sub-comment tap, or null is passed as the video ID.
     */
    public void setSource(String source) {
        this.source = source;
    }

    public void setVideoInfo(VideoResInfo info) {

    }

    public void setCommentCallback(com.dalvavex.video.videodetails.ui.comment.CommentCallback commentCallback) {
    }

    private void onBindCommon(ViewHolder holder) {

    }

    public void setCommentCount(int commentCount){

    }

    public void onScrollStateChanged(int scrollState) {
    }
}
