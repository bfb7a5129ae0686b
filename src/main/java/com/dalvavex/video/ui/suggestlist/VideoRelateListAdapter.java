/*
 * Binds VideoResInfo items into list rows and forwards row taps to a single
 * OnVideoItemClickListener. VideoSuggestList registers itself as that listener and turns each tap
 * into a SuggestListCallback.onVideoClick call.
 */
package com.dalvavex.video.ui.suggestlist;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.datamanager.VideoResInfo;

public class VideoRelateListAdapter extends BaseListAdapter<VideoResInfo>{
    private OnVideoItemClickListener listener;

    public VideoRelateListAdapter(Context context, int layoutId) {
        super(context, layoutId);
    }

    public void setItemClickListener(OnVideoItemClickListener l){
        listener = l;
    }

    @Override
    public void bindHolder(ViewHolder holder, final VideoResInfo info) {
        // A null item leaves the row's views exactly as the previous bind left them.
        if(info == null){
            return ;
        }

        // An empty or null cover URL is normalized to null before it reaches setImageUrl.
        holder.setImageUrl(R.id.vedio_image, TextUtils.isEmpty(info.coverUrl) ? null : info.coverUrl);
        holder.setText(R.id.devio_title, info.title);
        holder.setText(R.id.video_media_publisher, info.author.authorName);
        holder.setText(R.id.tv_video_duration, info.duration);
        // The watch-later icon, background, text color and clickable area get the same fixed
        // values on every bind, so a reused row never carries over another item's look.
        holder.setImageRes(R.id.video_watch_later_icon, R.drawable.detail_watch_later_add);
        holder.setBackgroundRes(R.id.video_media_later, R.drawable.detail_watch_later_bg_transparent);
        holder.setTextColor(R.id.video_media_later_tv, context.getResources().getColor(R.color.detail_watch_later_color));
        holder.findView(R.id.video_media_later_click_area).setClickable(true);

        holder.getRootView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                notifyItemClick(info);
            }
        });
    }

    /**
     * Always reports item type 1, and the tap is dropped when no listener is registered.
     */
    private void notifyItemClick(VideoResInfo info){
        if(listener != null){
            listener.onItemClick(info, 1);
        }
    }
}
