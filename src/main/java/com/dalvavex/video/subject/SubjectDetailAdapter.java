/*
 * Binds each video of a subject's list to a row showing author info, action buttons and an inline
 * VideoController, and every row shares one PlayerView. Controller callbacks keep three
 * adapter-wide row indexes: playing, paused and just finished, each -1 when unset. bindHolder
 * reads these indexes to decide which controls each row shows, so playback events lead to
 * notifyDataSetChanged and rebinding. All row taps go through one listener, which routes them by
 * view id to the author, comment, favorite and share handlers; each handler also reports a
 * StatHelper event. setSubjectInfo must be called before playback starts or completes, because
 * those callbacks read the subject's id and title.
 */
package com.dalvavex.video.subject;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.view.View;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.datamanager.SubjectVideoResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.video.VideoListDataCallback;
import com.dalvavex.video.widget.video.VideoController;
import com.dalvavex.video.widget.video.VideoPlayCallback;

import tv.danmaku.ijk.media.PlayerView;

public class SubjectDetailAdapter extends BaseListAdapter<VideoResInfo> {

    /**
     * Source tag passed to the video details screen when comments are opened from this list.
     */
    private static final String SOURCE_SUBJECT = "subject";

    private SubjectVideoResInfo subjectInfo;
    /**
     * Row indexes of the playback state, where -1 means no row. onPlayStart clears the paused
     * index and onPlayFromPosition clears the playing index, so after either callback at most one
     * of the two is set.
     */
    private int pausedPosition = -1;
    private int playingPosition = -1;
    /**
     * Set by onPlayComplete and consumed by the next bind of that row, which shows the completion
     * view once and then clears it.
     */
    private int finishedPosition = -1;

    private Fragment fragment;
    private PlayerView player;

    /**
     * Item of the row that most recently started playing; resetSelection leaves it unchanged.
     */
    private VideoResInfo selectedVideo;
    private boolean favoriteInProgress;
    private ShareListener shareListener;

    public SubjectDetailAdapter(Context context, int itemLayoutId, PlayerView player, Fragment fragment) {
        super(context, itemLayoutId);
        this.player = player;
        this.fragment = fragment;
    }

    public void setShareListener(final ShareListener shareListener) {
        this.shareListener = shareListener;
    }

    public void setSubjectInfo(final SubjectVideoResInfo info) {
        this.subjectInfo = info;
    }

    /**
     * The click listener reads holder.getPosition() at click time instead of capturing it here, so
     * a tap uses the row's current position.
     */
    @Override
    public void bindHolder(final ViewHolder holder, final VideoResInfo info) {
        final View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                handleItemClick(v, holder, info, holder.getPosition());
            }
        };

        holder.setImageUrl(R.id.user_avatar, info.author.avatarUrl);
        holder.setText(R.id.user_name, info.author.authorName);
        holder.setVisible(R.id.user_guanzhun, info.author.watched);
        holder.setOnClickListenerById(R.id.user_layout, clickListener);

        holder.setOnClickListenerById(R.id.subject_detail_item_comment, clickListener);
        holder.setOnClickListenerById(R.id.ic_collection_container, clickListener);
        holder.setOnClickListenerById(R.id.subject_detail_item_share, clickListener);
        // The share view keeps its click listener but is hidden here.
        holder.setVisibility(R.id.subject_detail_item_share, View.GONE);

        // Each row's controller is bound to the shared player with its row position. Its callbacks
        // write the adapter-wide indexes, not per-row state.
        final VideoController controller = (VideoController) holder.findView(R.id.video_controller_layout);
        controller.setUiStyle(5);
        controller.setPlayer(player);
        controller.setWatchLaterEnabled(false);
        controller.bind(holder.getPosition(), info, player, new VideoPlayCallback() {
            @Override
            public void onPlayStart(VideoResInfo startedInfo, int position) {
                // Starting playback clears any pause and records this row. It then rebinds every
                // row so that previously active rows lose their playing state.
                pausedPosition = -1;
                playingPosition = position;
                selectedVideo = getItem(playingPosition);

                SubjectVideoResInfo subjectInfo = SubjectDetailAdapter.this.subjectInfo;
                // The label joins "subject" with the subject's id and title. A
                // NullPointerException is thrown here if setSubjectInfo was never called.
                StatHelper.reportActionExtVideoEvent(AppContextHolder.getContext(), "scream_subject", "playvideo",
                        "subjectdetail", "", info.videoId, "subject" + subjectInfo.subjectId + subjectInfo.title);

                notifyDataSetChanged();
            }

            @Override
            public void onPlayFromPosition(int position) {
                // Marks the row as paused and not playing, so getActivePosition now returns this
                // row.
                pausedPosition = position;
                playingPosition = -1;
                player.resetController(0, true);
            }

            @Override
            public void onPlayComplete() {
                // The playing index is saved first because resetSelection clears it. It is then
                // stored as finishedPosition so that the row's next bind shows the completion
                // view.
                int lastPosition = playingPosition;
                resetSelection();

                finishedPosition = lastPosition;
                SubjectVideoResInfo subjectInfo = SubjectDetailAdapter.this.subjectInfo;
                StatHelper.reportActionExtVideoEvent(AppContextHolder.getContext(), "scream_subject", "finishvideo",
                        "subjectdetail", "", info.videoId, "subject" + subjectInfo.subjectId + subjectInfo.title);
            }

            @Override
            public void onPlayError(VideoResInfo videoResInfo) {
                // The fragment is told about the failed item only when it implements
                // VideoListDataCallback.
                if (fragment != null && fragment instanceof VideoListDataCallback) {
                    ((VideoListDataCallback)fragment).onVideoRemoved(videoResInfo);
                }

                StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(), "scream_error",
                        videoResInfo.videoId, "getlost", "player");
            }

            @Override
            public void onIdle() {}
        });

        // Rows that are neither playing nor just finished hide their idle controls. The finished
        // row shows its completion view once, then finishedPosition is cleared so later binds
        // treat it as an ordinary row.
        if (playingPosition != holder.getPosition() && finishedPosition != holder.getPosition()) {
            controller.hideIdleCtrl();

        } else if (finishedPosition == holder.getPosition()) {
            controller.showCompletion();
            finishedPosition = -1;
        }

        // The playing row hides the controller's overlay controls; every other row keeps the
        // controller visible.
        if (playingPosition != holder.getPosition()) {
            controller.setVisible(true);
        } else {
            controller.updateControlsVisibility(View.GONE);
        }
    }

    /**
     * Video of the row that most recently started playback, or null before any playback has
     * started.
     */
    public VideoResInfo getSelectedVideo() {
        return this.selectedVideo;
    }

    /**
     * Clears all three indexes so the next binds show every row as idle; it does not trigger a
     * rebind itself.
     */
    public void resetSelection() {
        playingPosition = -1;
        pausedPosition = -1;
        finishedPosition = -1;
    }

    /**
     * Returns whichever of the paused or playing index is set, because the other one is -1. For
     * example, paused 3 and playing -1 gives 3; a result of -1 means no row is active.
     */
    public int getActivePosition() {
        return Math.max(pausedPosition, playingPosition);
    }

    /**
     * Routes a tap from the shared listener by the id of the tapped view; any other id is ignored.
     */
    private void handleItemClick(final View targetView, final ViewHolder holder, final VideoResInfo videoInfo, int position) {
        int id = targetView.getId();
        if (id == R.id.user_layout) {
            VideoNavigator.openMediaPublisher(context, videoInfo.author.channelId);
            StatHelper.reportVideoEvent(AppContextHolder.getContext(), "scream_subject", videoInfo.videoId, "clickauthor");

        } else if (id == R.id.subject_detail_item_comment) {
            openComment(videoInfo, position);

        } else if (id == R.id.ic_collection_container) {
            handleFavorite(targetView, videoInfo);

        } else if (id == R.id.subject_detail_item_share) {
            shareVideo(videoInfo);
        }
    }

    /**
     * Returns early while favoriteInProgress is true or when there is no item. Otherwise it
     * reports unfavorite when isFavored is 1 and favorite in any other case, then reports a
     * general click event.
     */
    private void handleFavorite(View targetView, final VideoResInfo videoInfo) {
        if (favoriteInProgress || videoInfo == null) {
            return;
        }

        if (videoInfo.cnts.isFavored == 1) {
            StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(), "scream_detail",
                    videoInfo.videoId, "unfavorite", "subject");
        } else {
            StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(), "scream_favourite",
                    videoInfo.videoId, "favorite", "subject");
        }
        StatHelper.reportVideoEvent(AppContextHolder.getContext(), "scream_subject", videoInfo.videoId, "clickfavorite");
    }

    /**
     * Calls the listener with fromMoreIcon false. The click event is reported whether or not a
     * listener is set.
     */
    private void shareVideo(final VideoResInfo videoInfo) {
        if (shareListener != null) {
            shareListener.onShare(videoInfo, false);
        }
        StatHelper.reportVideoEvent(AppContextHolder.getContext(), "scream_subject", videoInfo.videoId, "clickshare");
    }

    /**
     * For the row that is playing now, the details screen opens at the player's current position;
     * every other row opens at 0.
     */
    private void openComment(final VideoResInfo videoInfo, int position) {
        int startPosition = 0;
        if (position == playingPosition) {
            startPosition = player.getCurrentPos();
        }

        VideoNavigator.openVideoDetails(context, videoInfo, true, startPosition, SOURCE_SUBJECT);
        StatHelper.reportVideoEvent(AppContextHolder.getContext(), "scream_subject", videoInfo.videoId, "clickcomment");
    }

    /**
     * 分享监听器
     */
    public interface ShareListener {

        /**
         * 用户执行了要分享的操作
         *
         * @param item 需要分享的那一项
         * @param fromMoreIcon 这次分享是否是通过扩展图标执行的分享
         */
        void onShare(VideoResInfo item, boolean fromMoreIcon);
    }
}
