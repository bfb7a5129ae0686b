/*
 * Binds search-result videos to rows and opens the details page when a row is tapped. It reports a
 * show event and a click event, both tagged with the current keyword. SearchResultFragment
 * registers this adapter as its list's item click listener and updates the keyword on each new
 * search.
 */
package com.dalvavex.video.search.result;

import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.NumberFormatUtils;
import com.dalvavex.utils.NumberParser;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.adapter.ViewTypeSelector;
import com.dalvavex.video.cache.MaxValueCache;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.navigation.VideoNavigator;
import com.zensato.ui.HighlightedTextView;

import java.util.List;

public class SearchResultAdapter extends BaseListAdapter<VideoResInfo> implements AdapterView.OnItemClickListener {
    private String keyword;
    private int highlightColor;

    public SearchResultAdapter(Context context, List<VideoResInfo> items, ViewTypeSelector<VideoResInfo> selector) {
        super(context, items, selector);
        // Resolved once here so that every bind reuses the same colour value.
        highlightColor = NumberParser.getColor(context.getResources(), R.color.themeColorRed);
    }

    public void setKeyword(String keyword) {
        this.keyword = keyword;
    }

    @Override
    public void bindHolder(ViewHolder holder, VideoResInfo info) {
        if (info == null) {
            return;
        }
        HighlightedTextView title = (HighlightedTextView) holder.findView(R.id.devio_title);
        // Highlights keyword matches inside the title in the red theme colour.
        title.setHighlightWithCase(info.title, keyword, highlightColor, true);

        // An empty cover URL is passed on as null.
        holder.setImageUrl(R.id.vedio_image, TextUtils.isEmpty(info.coverUrl) ? null : info.coverUrl);
        // The count shown is the value MaxValueCache.updateMax returns for this videoId, not
        // info.playCount directly. It is formatted and then placed into the localized play-count
        // template.
        String formatStr = String.format(context.getString(R.string.video_list_item_play_count_format),
                NumberFormatUtils.format(MaxValueCache.getInstance().updateMax(info.videoId, info.playCount), "%1$d万", "%1$s亿"));
        TextView playCount = (TextView) holder.findView(R.id.video_media_later_tv);
        playCount.setTextColor(NumberParser.getColor(context.getResources(), R.color.common_list_desc_color));
        playCount.setText(formatStr);
        // info.author must be non-null here, or this line throws NullPointerException.
        holder.setText(R.id.video_media_publisher, info.author.authorName);
        holder.setText(R.id.tv_video_duration, info.duration);
        holder.setVisible(R.id.video_watch_later_icon, false);
        // Reported every time a row is bound, so a row scrolled out and back in is reported again.
        StatHelper.reportActionLabelReferEvent(AppContextHolder.getContext(), "scream_show", "show_searchv", "search_result", keyword);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // The item comes from the AdapterView's own lookup rather than an index into the list, so
        // any header rows are accounted for by the view.
        VideoResInfo info = (VideoResInfo) adapterView.getItemAtPosition(position);
        if (info == null) {
            return;
        }
        // The details page opens with the source tag "searcher" before the click event is
        // reported.
        VideoNavigator.openVideoDetails(context, info, "searcher");
        StatHelper.reportActionExtVideoEvent(AppContextHolder.getContext(), "scream_click", "click_searchv",
                "search_result", "", info.videoId, keyword);
    }
}
