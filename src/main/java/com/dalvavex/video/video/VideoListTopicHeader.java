/*
 * Shows a horizontal, scrollable strip of topic entries above a video list. setData hands the
 * topic list to TopicAdapter, which asks TopicViewTypeProvider for one of four item layouts per
 * topic. The adapter binds that layout, reports a show event, and wires a click that opens the
 * topic page and reports a click event. TopicItemDecoration spaces the items. The strip stays
 * hidden until setData receives a non-empty list, and the timeline value given at construction is
 * carried into every reported event.
 */
package com.dalvavex.video.video;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter2.BaseListAdapter;
import com.dalvavex.video.adapter2.ListViewHolder;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.navigation.VideoNavigator;

import java.util.ArrayList;

public class VideoListTopicHeader extends RelativeLayout {

    /**
     * Timeline tag appended to stat events as "timeline_" plus this value. Constructors that take
     * no timeline leave it at 0, so their events read "timeline_0".
     */
    private int timeline;

    private RecyclerView topicRecycler;

    private TopicAdapter adapter;

    // 自定义ItemDecoration
    private TopicItemDecoration itemDecoration;

    /**
     * Stores timeline before initViews because initViews copies it into the adapter; assigning it
     * afterwards would leave the adapter reporting 0.
     */
    public VideoListTopicHeader(Context context, int timeline) {
        super(context);
        this.timeline = timeline;
        initViews();
    }

    public VideoListTopicHeader(Context context) {
        super(context);
        initViews();
    }

    public VideoListTopicHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews();
    }

    public VideoListTopicHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews();
    }

    /**
     * A null or empty list hides the strip but keeps the adapter's previous items. A non-empty
     * list replaces them and shows the strip.
     */
    public void setData(ArrayList<CategoryInfo.Topic> list) {

        if (list == null || list.size() == 0) {
            topicRecycler.setVisibility(View.GONE);
        } else {
            topicRecycler.setVisibility(View.VISIBLE);
            adapter.setItems(list);
        }
    }

    private void initViews() {
        View rootView = LayoutInflater.from(getContext()).inflate(R.layout.video_list_header_topic, this, true);
        topicRecycler = (RecyclerView) rootView.findViewById(R.id.topic_recycler);
        adapter = new TopicAdapter(getContext(), new TopicViewTypeProvider(), timeline);
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);

        // 添加左右间隔
        int spaceWidth = getContext().getResources().getDimensionPixelOffset(R.dimen.home_topic_header_item_space);
        itemDecoration = new TopicItemDecoration(spaceWidth);
        topicRecycler.removeItemDecoration(itemDecoration);
        topicRecycler.addItemDecoration(itemDecoration);

        topicRecycler.setLayoutManager(layoutManager);
        topicRecycler.setAdapter(adapter);
        // Starts hidden so a header without topics takes no space until setData supplies some.
        topicRecycler.setVisibility(GONE);
    }

    private static class TopicAdapter extends BaseListAdapter<CategoryInfo.Topic> {

        private int timeline;

        protected TopicAdapter(Context context, int itemLayoutId, int timeline) {
            super(context, itemLayoutId);
            this.timeline = timeline;
        }

        protected TopicAdapter(Context context, ItemTypeProvider provider, int timeline) {
            super(context, provider);
            this.timeline = timeline;
        }

        /**
         * Runs for each bound position: it binds by view type, then reports an entrance_show
         * event, so rebinding a position after scrolling reports it again.
         */
        @Override
        public void bindItem(ListViewHolder baseHolder, final CategoryInfo.Topic data, int position) {
            switch (getItemViewType(position)) {
                case TopicViewTypeProvider.TYPE_1:
                    bindType1(baseHolder, data);
                    break;
                case TopicViewTypeProvider.TYPE_2:
                    bindType2(baseHolder, data);
                    break;
                case TopicViewTypeProvider.TYPE_3:
                    bindType3(baseHolder, data);
                    break;
                case TopicViewTypeProvider.TYPE_4:
                    bindType4(baseHolder, data);
                    break;
            }
            // The listener captures this item's data, so a recycled holder gets a fresh listener
            // pointing at its new topic.
            baseHolder.setOnItemClickListener(new ListViewHolder.ItemClickListener() {
                @Override
                public void onItemClick() {
                    // 跳转到专题页
                    VideoNavigator.openTopic(AppContextHolder.getContext(), data.topicId);
                    StatHelper.reportActionExtEvent(context, "scream_theme", "entrance_click", "timeline_" + timeline, "", data.topicId);
                }
            });
            StatHelper.reportActionExtEvent(context, "scream_theme", "entrance_show", "timeline_" + timeline, "", data.topicId);
        }

        private void bindType1(ListViewHolder baseHolder, final CategoryInfo.Topic data) {
            baseHolder.setImageUrl(R.id.topic_icon, data.avatar);
            baseHolder.setText(R.id.topic_name, data.title);
        }

        private void bindType2(ListViewHolder baseHolder, final CategoryInfo.Topic data) {
            baseHolder.setImageUrl(R.id.topic_icon, data.avatar);
            baseHolder.setText(R.id.topic_name, data.title);
        }

        private void bindType3(ListViewHolder baseHolder, final CategoryInfo.Topic data) {
            TextView titleTv = (TextView) baseHolder.findView(R.id.topic_name);
            titleTv.setText(data.title);
            // Color.parseColor throws on a missing or unparsable string, so each colour is applied
            // only when it parses; otherwise the view keeps its current colour.
            try {
                titleTv.setTextColor(Color.parseColor(data.foregroundColor));
            } catch (RuntimeException e) {
                // keep the current text colour
            }
            try {
                titleTv.setBackgroundColor(Color.parseColor(data.backgroundColor));
            } catch (RuntimeException e) {
                // keep the current background
            }
        }

        private void bindType4(ListViewHolder baseHolder, final CategoryInfo.Topic data) {
            baseHolder.setImageUrl(R.id.topic_icon, data.avatar);
            baseHolder.setText(R.id.topic_name, data.title);
            TextView numTv = (TextView) baseHolder.findView(R.id.topic_count);
            // The null check lets a layout without topic_count bind without showing the count.
            if (numTv != null) {
                numTv.setText(AppContextHolder.getContext().getString(R.string.video_list_topic_header_video_count, data.videoTotal));
            }
        }
    }

    private static class TopicViewTypeProvider implements BaseListAdapter.ItemTypeProvider<CategoryInfo.Topic> {

        public static final int TYPE_1 = 0;
        public static final int TYPE_2 = 1;
        public static final int TYPE_3 = 2;
        public static final int TYPE_4 = 3;

        /**
         * Any type other than the first three falls through to the type 4 layout; getItemType only
         * returns values 0 to 3.
         */
        @Override
        public int getItemLayoutRes(int itemType) {
            if (TYPE_1 == itemType) {
                return R.layout.video_list_header_topic_item_type_1;
            } else if (TYPE_2 == itemType) {
                return R.layout.video_list_header_topic_item_type_2;
            } else if (TYPE_3 == itemType) {
                return R.layout.video_list_header_topic_item_type_3;
            } else {
                return R.layout.video_list_header_topic_item_type_4;
            }
        }

        @Override
        public int getItemType(int position, CategoryInfo.Topic data) {
            if (data == null) {
                return TYPE_1;
            }

            if ("1".equals(data.showWay)) {
                return TYPE_1;
            } else if ("2".equals(data.showWay)) {
                return TYPE_2;
            } else if ("3".equals(data.showWay)) {
                return TYPE_3;
            } else if ("4".equals(data.showWay)) {
                return TYPE_4;
            }
            return TYPE_1;
        }
    }

    private static class TopicItemDecoration extends RecyclerView.ItemDecoration {
        private int spaceWidth;

        public TopicItemDecoration(int spaceWidth) {
            this.spaceWidth = spaceWidth;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = spaceWidth;
            int position = parent.getChildAdapterPosition(view);
            if (position == 0) {
                outRect.left = DensityUtils.dip2px(AppContextHolder.getContext(), 13.0F);
            }
        }
    }
}
