/*
 * Binds VideoResInfo items into two-column staggered-grid cells. Each cell's height comes from the
 * screen width and the item's width-to-height ratio, and the cell shows a cover image and title.
 * In mode 0 it adds the author row, the watch-later button and a row click that opens the detail
 * page. The author row and watch-later button share one listener that onInnerClick dispatches by
 * view id. Every bind reports a show event for the video.
 */
package com.dalvavex.video.video.recycler;

import android.content.Context;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;
import android.widget.ImageView;

import com.dalvavex.net.NetworkStatus;
import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtils;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter2.BaseListAdapter;
import com.dalvavex.video.adapter2.ListViewHolder;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.navigation.VideoNavigator;

public class VideoRecyclerAdapter extends BaseListAdapter<VideoResInfo> {

    private static final String TAG = "VideoRecyclerAdapter";

    /**
     * View types follow position parity: even positions give 0 and odd positions give 1.
     */
    public static final int VIEW_TYPE_LEFT = 0;
    public static final int VIEW_TYPE_RIGHT = 1;
    /**
     * Only mode 0 binds the author row, the watch-later button and the row click.
     */
    private int mode = 0;
    private boolean showAuthor = true;

    public VideoRecyclerAdapter(Context context, int resource) {
        super(context, resource);
    }

    @Override
    public int getItemViewType(int position) {
        return position % 2;
    }

    @Override
    public void bindItem(final ListViewHolder holder, final VideoResInfo info, final int position) {
        // In debug builds, a ratio outside 0.1..1.2 is replaced with a random value in 0.5..1.0,
        // so test layouts vary.
        if (Logger2.isDebug() && (info.widthHeightRatio < 0.1F || info.widthHeightRatio > 1.2F)) {
            info.widthHeightRatio = Math.random() * 0.5 + 0.5;
        }

        // Clamps the ratio to 0.35..1, which limits a cell to between one and about 2.86 times its
        // column width.
        if (info.widthHeightRatio > 1) {
            info.widthHeightRatio = 1;
        } else if (info.widthHeightRatio < 0.35) {
            info.widthHeightRatio = 0.35;
        }

        // Each bind sets fresh params with full span off, so the item takes a single column; its
        // height is filled in just below.
        StaggeredGridLayoutManager.LayoutParams lm = new StaggeredGridLayoutManager.LayoutParams(StaggeredGridLayoutManager.LayoutParams.MATCH_PARENT, StaggeredGridLayoutManager.LayoutParams.WRAP_CONTENT);
        lm.setFullSpan(false);
        holder.getRootView().setLayoutParams(lm);

        android.view.ViewGroup.LayoutParams params = holder.getRootView().getLayoutParams();
        // The screen width halved approximates a column's width, which divided by the ratio gives
        // the image height, plus a fixed 36dp. For example, 1080px at ratio 0.5 gives 1080 / 0.5 /
        // 2 = 1080px, and at ratio 1 it gives 540px.
        params.height = (int) (DeviceInfo.getScreenWidthCached(context) / info.widthHeightRatio / 2.0 + DensityUtils.dp2px(context, 36.0F));
        holder.getRootView().setLayoutParams(params);

        // One listener serves both the author row and the watch-later button, and onInnerClick
        // tells them apart by view id.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onInnerClick(v, holder, info, position);
            }
        };


        // URLs starting with "http" go through setImageUrl, and all others through setImageUrlAlt.
        if (info.coverUrl.startsWith("http")) {
            holder.setImageUrl(R.id.adapter_video_iv_cover, info.coverUrl);
        } else {
            holder.setImageUrlAlt(R.id.adapter_video_iv_cover, info.coverUrl);
        }

        holder.setText(R.id.adapter_video_tv, info.title);

        if (mode == 0) {
            if (showAuthor) {
                holder.setVisible(R.id.user_layout, true);
                holder.setImageUrl(R.id.user_avatar, info.author.avatarUrl);
                holder.setText(R.id.user_name, info.author.authorName);
                holder.setOnClickListener(R.id.user_layout, onClickListener);
            } else {
                holder.setVisible(R.id.user_layout, false);
            }
            holder.setVisible(R.id.home_watch_later, true);
            holder.setOnClickListener(R.id.home_watch_later, onClickListener);
            ImageView watchLater = (ImageView) holder.findView(R.id.home_watch_later);
            // The watch-later icon reflects whether the video is already cached.
            if (info.isCached) {
                watchLater.setImageResource(R.drawable.home_watch_later_selected);
            } else {
                watchLater.setImageResource(R.drawable.home_watch_later);
            }
            holder.setOnItemClickListener(new ListViewHolder.ItemClickListener() {
                @Override
                public void onItemClick() {
                    // With no connection, the row shows a toast instead of opening the details.
                    if (!NetworkStatus.isConnected()) {
                        ToastUtil.showShort(AppContextHolder.getContext(), R.string.network_failed);
                    } else {
                        // The position is read from the holder at click time rather than the bound
                        // position.
                        onCoverClick(holder.getRootView(),
                                holder.getRootView().findViewById(R.id.adapter_video_iv_cover),
                                info,
                                holder.getPosition());

                    }
                }
            });
        }

        // The show event is keyed by the video id.
        StatHelper.reportOnce(context, "scream_show", info.videoId, "show", "timeline2");
    }

    private void onInnerClick(View v, ListViewHolder holder, VideoResInfo info, int position) {
        int id = v.getId();

        if (id == R.id.user_layout) {
            VideoNavigator.openMediaPublisher(context, info.author.channelId);

            // The report tags the click as coming from a followed or an unfollowed author.
            StatHelper.reportVideoEventRefer(AppContextHolder.getContext(), "scream_timeline", info.videoId,
                    "clickauthor", "timeline2", info.author.followed ? "followed" : "unfollowed");
        } else if (id == R.id.home_watch_later) {
            onWatchLaterClick(holder, info);
        }
    }

    private void onCoverClick(View itemView, View imageView, VideoResInfo info, int position) {

        VideoNavigator.openVideoDetailsFromView(context, itemView, imageView, info, "");
        StatHelper.reportVideoEventRefer(AppContextHolder.getContext(), "scream_timeline", info.videoId,
                "clickvideo", "timeline2", info.author.followed ? "followed" : "unfollowed");
    }

    private void onWatchLaterClick(ListViewHolder holder, VideoResInfo videoEntityInfo) {
    }
}
