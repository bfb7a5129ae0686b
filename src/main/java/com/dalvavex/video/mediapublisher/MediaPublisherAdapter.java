/*
 * Binds each video of a publisher's list into the list-item layout. An offline video, marked by
 * index 200000, shows an error image and an offline notice in place of its cover and title. Every
 * other item shows its title, falling back to a string built from the author's name, and its
 * cover. Both kinds show play count, time and duration, and each bind sends a show event.
 */
package com.dalvavex.video.mediapublisher;

import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.NumberFormatUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.adapter.ViewTypeSelector;
import com.dalvavex.video.datamanager.VideoResInfo;

public class MediaPublisherAdapter extends BaseListAdapter<VideoResInfo> {
    private static final String TAG = "MediaPublisherAdapter";
    private Context context2;

    protected MediaPublisherAdapter(Context context, ViewTypeSelector<VideoResInfo> viewTypeSelector) {
        super(context, viewTypeSelector);
        this.context2 = context;
    }

    @Override
    public void bindHolder(ViewHolder holder, VideoResInfo data) {
        bindVideoInfo(data, holder);
            // Runs on every bind, so rebinding a recycled row calls reportOnce again with the same
            // video id.
            StatHelper.reportOnce(context2, "scream_show", data.videoId, "show", "profile");
    }

    private void bindVideoInfo(VideoResInfo data, ViewHolder holder) {
        String title;
            // 视频下架
            if (data.index == 200000) {
                // Offline case: the error image replaces the cover view and the title becomes the
                // offline tip.
                holder.setVisible(R.id.vedio_image_errorimg, true);
                holder.setBackgroundRes(R.id.vedio_image_errorimg, R.drawable.video_offline_error);
                holder.setVisible(R.id.vedio_image, false);
                holder.setText(R.id.devio_title, AppContextHolder.getContext().getString(R.string.text_error_offline_tips));
            }
            else {
                title = data.title;
                if (TextUtils.isEmpty(title)) {
                    // An empty title falls back to a formatted string built from the author's
                    // name.
                    title = context2.getString(R.string.video_list_item_title, data.author.authorName);
                }
                holder.setText(R.id.devio_title, title);
                holder.setVisible(R.id.vedio_image_errorimg, false);
                holder.setVisible(R.id.vedio_image, true);
                // An empty cover URL is passed as null rather than an empty string.
                holder.setImageUrl(R.id.vedio_image, TextUtils.isEmpty(data.coverUrl) ? null : data.coverUrl);
        }
        // The play count is formatted by formatCount with two unit patterns, then inserted into
        // the play-count format string.
        String playStr = String.format(context2.getString(R.string.video_list_item_play_count_format), NumberFormatUtils.formatCount(data.playCount, "%1$d万", "%1$s亿"));
        // videoTime is multiplied by 1000L, so formatTime receives a long that is a thousand times
        // the stored value.
        holder.setText(R.id.video_time, NumberFormatUtils.formatTime(data.videoTime * 1000L));
        holder.setText(R.id.video_media_publisher, playStr);
        holder.setText(R.id.tv_video_duration, data.duration);
    }
}
