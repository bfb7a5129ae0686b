/*
 * Header of the video detail list, made of a title, an auto-play checkbox and a horizontal strip
 * of videos loaded page by page. Each video carries a page rank, and the scroll listener asks for
 * the neighbouring page through onVideoSelected once the user nears either end. addVideos appends
 * or prepends the returned page by comparing its first rank with the first rank already held, and
 * each change to videoList is followed by a matching notify call on the adapter. The listener,
 * when set, also receives title taps and checkbox changes.
 */
package com.dalvavex.video.videodetails.ui.widget;

import android.content.Context;
import android.graphics.Color;
import android.graphics.Rect;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.NumberFormatUtils;
import com.dalvavex.video.R;
import com.dalvavex.video.adapter2.BaseListAdapter;
import com.dalvavex.video.adapter2.ListViewHolder;
import com.dalvavex.video.cache.MaxValueCache;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.prefetch2.AutoPlaySettings;
import com.dalvavex.video.videodetails.beans.DetailItemTypeSelector;
import com.dalvavex.video.widget.CenterTextLinearLayout;

import java.util.ArrayList;
import java.util.List;

public class DetailListHeader extends RelativeLayout {

    private static final String TAG = "DetailListHeader";

    /**
     * May be null; every callback checks it before use.
     */
    DetailListHeaderListener listener;

    private RelativeLayout headerLayout;

    private CheckBox autoPlayCheckBox;

    private TextView titleView;

    private RecyclerView recyclerView;

    private VideoListAdapter adapter;

    private LinearLayoutManager layoutManager;

    private List<VideoResInfo> videoList = new ArrayList<>();

    public DetailListHeader(Context context) {
        super(context);
        init(context);
    }

    public DetailListHeader(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public DetailListHeader(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.fragment_video_details_list_header2, this, true);

        titleView = (TextView) findViewById(R.id.title);
        titleView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onTitleClick();
                }
            }
        });

        headerLayout = (RelativeLayout) findViewById(R.id.ll_header2);

        autoPlayCheckBox = (CheckBox) findViewById(R.id.auto_play_checkbox);
        // The initial state comes from AutoPlaySettings, and setChecked runs before the change
        // listener is attached, so it does not reach the listener.
        autoPlayCheckBox.setChecked(AutoPlaySettings.isAutoPlayEnabled());
        autoPlayCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (listener != null) {
                    listener.onAutoPlayChanged(isChecked);
                }
            }
        });

        recyclerView = (RecyclerView) findViewById(R.id.recyclerList);
        adapter = new VideoListAdapter(getContext(), new DetailItemTypeSelector());
        layoutManager = new LinearLayoutManager(getContext());
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.addItemDecoration(new SpaceItemDecoration(DensityUtils.dpToPx(context, 6.0F)));
        // Reports the rank of the page to load; the header's listener receives it as the tauid
        // argument of onVideoSelected.
        recyclerView.addOnScrollListener(new PagingScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page) {
                if (listener != null) {
                    listener.onVideoSelected(page);
                }
            }
        });
        adapter.setItems(videoList);
        recyclerView.setAdapter(adapter);
    }

    /**
     * The first batch fills the list and scrolls to indexOfTauid, if non-negative, a third of the
     * screen width from the left edge. Later batches must hold at least one item, since
     * list.get(0) is read, and a batch whose first rank equals the current first rank is ignored.
     */
    public void addVideos(List<VideoResInfo> list, int indexOfTauid) {
        if (videoList.size() <= 0) {
            videoList.addAll(list);

            adapter.notifyDataSetChanged();

            if (indexOfTauid >= 0) {
                layoutManager.scrollToPositionWithOffset(indexOfTauid, getOffset());
            }

        } else {

            boolean needScrollPosition = false;

            // The new batch's first rank against the held first rank picks the side: with ranks 3
            // and 4 held, a batch of rank 5 appends and one of rank 2 prepends.
            int currentFirstRank = list.get(0).rank;
            int oldFirstRank = videoList.get(0).rank;

            // page greater than current page
            if (currentFirstRank > oldFirstRank) {
                // Appending keeps the viewport unless the last visible item is the final one and
                // is marked isDirty; then it scrolls back to that index, e.g. 10 items with index
                // 9 dirty and visible, 5 appended, scroll to 9.
                int lastVisibleIndex = layoutManager.findLastVisibleItemPosition();
                boolean newTauid = lastVisibleIndex == videoList.size() - 1 && videoList.get(lastVisibleIndex).isDirty;
                needScrollPosition = newTauid;
                videoList.addAll(list);

                adapter.notifyItemRangeInserted(videoList.size() - list.size(), list.size());
                if (needScrollPosition) {
                    layoutManager.scrollToPositionWithOffset(lastVisibleIndex, getOffset());
                }

            } else if (list.get(0).rank < videoList.get(0).rank) {

                // Prepending shifts every old item right by list.size(); if the strip sat at a
                // dirty item 0, it scrolls to list.size(), where that item now lives, e.g. 5
                // prepended moves it to index 5.
                int firstVisibleIndex = layoutManager.findFirstVisibleItemPosition();
                boolean newTauid = firstVisibleIndex == 0 && videoList.get(0).isDirty;
                needScrollPosition = newTauid;
                videoList.addAll(0, list);

                adapter.notifyItemRangeInserted(0, list.size());
                if (needScrollPosition) {
                    layoutManager.scrollToPositionWithOffset(list.size(), getOffset());
                }
            }
        }
    }

    /**
     * Display width divided by three, e.g. 1080 px gives 360, used as the left offset when
     * scrolling to an item.
     */
    private int getOffset() {
        return ((WindowManager) AppContextHolder.getContext().getSystemService(Context.WINDOW_SERVICE))
                .getDefaultDisplay().getWidth() / 3;
    }

    public boolean isEmpty() {
        return videoList == null || videoList.size() == 0;
    }

    public int getDataSize() {
        return videoList == null ? 0 : videoList.size();
    }

    /**
     * Returns null past the end; index must be non-negative, since a negative one reaches
     * videoList.get.
     */
    public VideoResInfo getVideo(int index) {
        return (videoList == null || index > videoList.size() - 1) ? null : videoList.get(index);
    }

    public interface DetailListHeaderListener {
        void onTitleClick();

        void onAutoPlayChanged(boolean isChecked);

        void onVideoSelected(int tauid);
    }

    public void setListener(DetailListHeaderListener listener) {
        this.listener = listener;
    }

    public void setThemeVideoListener(VideoListAdapter.VideoItemClickListener videoListener) {
        adapter.setOnItemClickListener(videoListener);
    }

    public void setTitle(String title) {
        titleView.setText(title);
    }

    public void setHeaderVisible(boolean visible) {
        headerLayout.setVisibility(visible ? VISIBLE : GONE);
    }

    /**
     * Requests neighbouring pages by rank as the strip scrolls, each page at most once per
     * listener. loading blocks new requests until a later scroll sees an item count not below the
     * count recorded last time.
     */
    public abstract class PagingScrollListener extends RecyclerView.OnScrollListener {

        int visibleItemCount;
        int totalItemCount;
        int firstVisibleItem;
        int lastVisibleItem;
        private int previousTotal = 0;
        /**
         * Starts true; the first scroll sees a count of at least 0, clears it and records that
         * count.
         */
        private boolean loading = true;
        /**
         * Every page rank already requested; a rank in here is never requested again.
         */
        private List<Integer> requestedPages = new ArrayList<>();
        private int currentPage = 1;
        private int triggerPage = -1;

        private LinearLayoutManager layoutManager;

        public PagingScrollListener(LinearLayoutManager layoutManager) {
            this.layoutManager = layoutManager;
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);

            visibleItemCount = recyclerView.getChildCount();
            totalItemCount = layoutManager.getItemCount();
            firstVisibleItem = layoutManager.findFirstVisibleItemPosition();
            lastVisibleItem = layoutManager.findLastVisibleItemPosition();

            Logger2.debug(TAG, "visibleItemCount " + visibleItemCount + " totalItemCount "
                    + totalItemCount + " firstVisibleItem " + firstVisibleItem
                    + " lastVisibleItem " + lastVisibleItem + " previousTotal " + previousTotal);

            if (loading) {
                if (totalItemCount >= previousTotal) {
                    loading = false;
                    previousTotal = totalItemCount;
                }
            }

            if (!loading) {

                // Within three items of the end, asks for the page after the first visible item's
                // rank; e.g. 10 items, last visible 7, first visible index 4 with rank 3, so page
                // 4.
                if ((lastVisibleItem + 3) >= totalItemCount) {
                    currentPage = adapter.getItem(firstVisibleItem).rank;
                    triggerPage = currentPage + 1;
                }
                // Within three items of the start, asks for the page before; this is checked
                // second, so when both ends are near, as in a short strip, the earlier page wins.
                if (firstVisibleItem - 3 < 0) {
                    currentPage = adapter.getItem(firstVisibleItem).rank;
                    triggerPage = currentPage - 1;
                }
                // Negative ranks are skipped, including the initial -1, while page 0 can still be
                // requested. A triggerPage left over from an earlier scroll is already in
                // requestedPages, so it does not fire twice.
                if (triggerPage >= 0 && !requestedPages.contains(triggerPage)) {
                    requestedPages.add(triggerPage);
                    loading = true;
                    onLoadMore(triggerPage);
                }
            }
        }

        public abstract void onLoadMore(int page);
    }

    /**
     * Adds the given gap to the right of every item and a 13 dp left margin before the item at
     * adapter position 0.
     */
    public class SpaceItemDecoration extends RecyclerView.ItemDecoration {

        int space;

        public SpaceItemDecoration(int space) {
            this.space = space;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            super.getItemOffsets(outRect, view, parent, state);
            outRect.right = space;
            if (parent.getChildAdapterPosition(view) == 0) {
                outRect.left = DensityUtils.dpToPx(AppContextHolder.getContext(), 13.0F);
            }
        }
    }

    /**
     * Binds strip items and reports the first showing of each video id once per adapter instance
     * through logShow.
     */
    public static class VideoListAdapter extends BaseListAdapter<VideoResInfo> {

        private VideoItemClickListener itemClickListener;
        private List<String> loggedTopics;

        protected VideoListAdapter(Context context, ItemTypeProvider selector) {
            super(context, selector);
            loggedTopics = new ArrayList<>();
        }

        @Override
        public void bindItem(ListViewHolder holder, final VideoResInfo video, int position) {
            // Items flagged isDirty skip title, count and duration binding but still get the
            // cover, the click handler and the show report.
            if (!video.isDirty) {
                CenterTextLinearLayout layout = (CenterTextLinearLayout) holder.getRootView().findViewById(R.id.title);
                layout.setTextSize(12);
                layout.setTextColor(Color.WHITE);
                layout.setTitle(video.title);
                // The count shown is whatever MaxValueCache.updateMax returns for this video id
                // and play count, formatted with the same pattern strings as the comment counts.
                holder.setText(R.id.count, String.format(AppContextHolder.getContext().getResources().getString(R.string.video_list_item_play_count_format), NumberFormatUtils.formatCount(MaxValueCache.getInstance().updateMax(video.videoId, video.playCount), "%1$d万", "%1$s亿")));
                try {
                    // A duration such as "03:25" splits into minutes and seconds for the format;
                    // one without a colon (array[1] out of bounds) or a null one falls to the
                    // catch and is shown as raw text, e.g. "125" or "null".
                    String[] array = video.duration.split(":");
                    holder.setText(R.id.duration, String.format(context.getResources().getString(R.string.poster_video_duration), array[0], array[1]));
                } catch (Exception e) {
                    holder.setText(R.id.duration, "" + video.duration);
                }
            }
            holder.setImageUrl(R.id.bakImage, video.coverUrl);
            holder.setOnItemClickListener(new ListViewHolder.ItemClickListener() {
                @Override
                public void onItemClick() {
                    if (itemClickListener != null) {
                        itemClickListener.onItemClick(video);
                    }
                }
            });
            logShow(video.videoId, video.extraInfo);
        }

        private void logShow(String videoId, String extInfo) {
            // Linear search over ids already reported; the list grows with each distinct video
            // bound.
            if (!loggedTopics.contains(videoId)) {
                loggedTopics.add(videoId);
                StatHelper.reportActionExtVideoEvent(AppContextHolder.getContext(), "scream_show", "show", "detail_topic", "", videoId, extInfo);
            }
        }

        public void setOnItemClickListener(VideoItemClickListener listener) {
            this.itemClickListener = listener;
        }

        /**
         * Reads the items directly, so index must be in range; PagingScrollListener passes
         * findFirstVisibleItemPosition here.
         */
        public VideoResInfo getItem(int index) {
            return items.get(index);
        }

        public interface VideoItemClickListener {
            void onItemClick(VideoResInfo video);
        }
    }
}
