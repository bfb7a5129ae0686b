/*
 * Binds a list of mixed rows: plain videos, topic cards, author and video recommendation cards, a
 * follow guide card, a last-refresh marker, a hot-word picker and income rows. bindHolder picks
 * each row's binder from its view type. Plain video rows share one PlayerView. VideoController
 * callbacks move the row indexes playPosition, activePosition, pendingPosition and
 * pendingRefreshPosition, and the notifyDataSetChanged rebind reads them back to choose each row's
 * avatar, share and controller state. Rows leave through removeItemWithAnimation, which collapses
 * the view and then lets finishRemove drop the item from items; a 500 ms handler fallback, guarded
 * by the removing flag, makes that removal run once.
 */
package com.dalvavex.video.video.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Handler;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.Transformation;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.net.NetworkStatus;
import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.NumberFormatUtils;
import com.dalvavex.utils.NumberParser;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.adapter.BaseListAdapter;
import com.dalvavex.video.adapter.ViewHolder;
import com.dalvavex.video.adapter.ViewTypeSelector;
import com.dalvavex.video.adapter2.ListViewHolder;
import com.dalvavex.video.sdkconfig.UrlBuilder;
import com.dalvavex.video.prefetch2.AutoPlaySettings;
import com.dalvavex.video.prefetch2.VideoResCache;
import com.dalvavex.video.base.datasource.ListDataSource;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResultCallback;
import com.dalvavex.video.base.network.request.CustomRequest;
import com.dalvavex.video.datamanager.DislikeReasonArray.DislikeReason;
import com.dalvavex.video.datamanager.MediaResInfo;
import com.dalvavex.video.datamanager.SubjectVideoResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.keyword.KeywordLoader;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.view.videolist.AdViewListener2;
import com.dalvavex.video.income.view.videolist.CategoryNativeIncomeView;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.player2.VideoViewParams;
import com.dalvavex.video.util.RelatedIdsHelper;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareCallback;
import com.dalvavex.video.thirdpart.widget.DelegatingClickListener;
import com.dalvavex.video.thirdpart.widget.DislikeDialog;
import com.dalvavex.video.thirdpart.widget.SharePanel;
import com.dalvavex.video.video.BaseVideoListFragment;
import com.dalvavex.video.video.ShareDialogHelper;
import com.dalvavex.video.video.VideoListDataCallback;
import com.dalvavex.video.video.VideoListFragment;
import com.dalvavex.video.video.bean.FocusMediaInfo;
import com.dalvavex.video.video.bean.LastRefreshInfo;
import com.dalvavex.video.video.bean.RecommendAuthorsInfo;
import com.dalvavex.video.video.bean.RecommendVideosInfo;
import com.dalvavex.video.widget.HotWordWallLayout;
import com.dalvavex.video.widget.video.VideoController;
import com.dalvavex.video.widget.video.VideoPlayCallback;
import com.dalvavex.video.widget.video.VideoStatHelper;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

import tv.danmaku.ijk.media.PlayerView;

/**
 * 首页列表
 **/
public class VideoListAdapter extends BaseListAdapter<DataItem> implements AdapterView.OnItemClickListener, VideoListItem {

    /**
     * Only collapseView uses this duration. The 500 ms fallback in removeItemWithAnimation is
     * longer, so the animation end normally arrives first.
     */
    private static final int ANIM_DURATION_MS = 300;// 折叠动画的时长

    private static final String TAG = "VideoListAdapter";

    /**
     * One player shared by every video row. bindVideoItem hands it to each row's controller, and
     * the detail, share and orientation helpers act on it.
     */
    private PlayerView playerView;
    /**
     * When true, fetchInfo and onStateChanged take resource info from VideoResCache and
     * onVideoReady prefetches. shouldAutoPlay also requires AutoPlaySettings to be enabled.
     */
    private boolean autoPlay;
    /**
     * Set in onDataPrepared and cleared to -1 by onVideoReady and resume. getPosition takes the
     * larger of this and activePosition.
     */
    private int playPosition = -1;//播放的位置
    /**
     * Row whose controller reported onVideoReady. While set, that row hides its avatar and
     * controller overlay and may show the share buttons; -1 means no row.
     */
    private int activePosition = -1;
    /**
     * Mirrors activePosition when it is set or cleared, but resume leaves it alone, so onPlayStart
     * can still move the previous active row into pendingPosition.
     */
    private int lastActivePosition = -1;
    private int itemHeight = 0;// item的高度
    /**
     * Row drawn in completion style through showCompletion after another row starts. The hot-word
     * confirm and dislike paths reset it to -1.
     */
    private int pendingPosition = -1;
    /**
     * Row that should call playFromHistory on its next bind. onStateChanged sets it after swapping
     * in cached info, and bindVideoItem consumes it once.
     */
    private int pendingRefreshPosition = -1;
    /**
     * Posts the removal fallback. finishRemove and cancelPendingCallbacks clear every callback on
     * this handler.
     */
    private Handler handler = new Handler();
    private VideoController currentController;//播放的控制的布局
    /**
     * Video last reported by onVideoReady; getVideoInfo returns it.
     */
    private VideoResInfo currentVideo;

    /**
     * Set by setListView. Only onDataPrepared uses it, to scroll the started row into place, and
     * that step is skipped while it is null.
     */
    private AbsListView listView;
    /**
     * Passed to the detail screen as the source tag; the constructor always replaces this default.
     */
    private String listSource = "list";
    /**
     * Starts true and is set back to true by onVideoReady. onProgressChange drops it to false once
     * playback passes 80% of the duration.
     */
    private boolean completionPending = true;

    /**
     * One shared instance, so bindHotWordCard removes it from the recycler before adding it again.
     */
    private RecyclerView.ItemDecoration itemDecoration;//item的偏移量 .
    /**
     * Passed to each VideoController and to VideoStatHelper. Values 6 and 7 also choose the
     * show-event label in bindVideoItem.
     */
    private int uiStyle;//UI的样式
    /**
     * Page of the hot-word wall. The switch button cycles it through 0, 1 and 2, and every bind of
     * a hot-word card resets it to 0.
     */
    private int hotWordPage = 0;
    /**
     * removeItemWithAnimation sets it to false, and the first finishRemove call sets it to true so
     * that the second caller returns early.
     */
    private boolean removing;// 动画是否在移除的状态.
    /**
     * A single slide-in animation reused for both share buttons of the active or pending row.
     */
    private Animation shareAnimation;
    /**
     * Owning fragment. It receives the player's extra-control events and stopPlayback calls, and,
     * when it implements VideoListDataCallback, removed-video notices.
     */
    private final BaseVideoListFragment fragment;


    private RefreshListener refreshListener;
    private ItemRemovedListener itemRemovedListener;// 条目移除时的监听器.
    private ProgressListener progressListener;

    /**
     * Computes itemHeight as a 16:9 box across the screen width: a width of 1080 px gives 1080 * 9
     * / 16 = 607 px after integer division. The item decoration takes the home_hot_word_item_space
     * dimension as its right gap.
     */
    public VideoListAdapter(Context context, ViewTypeSelector<DataItem> selector,
                            PlayerView player, BaseVideoListFragment fragment, int uiStyle, String listSource) {
        super(context, selector);
        this.playerView = player;
        this.fragment = fragment;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        this.itemHeight = metrics.widthPixels * 9 / 16;// 视频播放的高度
        final int space = context.getResources().getDimensionPixelOffset(R.dimen.home_hot_word_item_space);
        itemDecoration = new SpaceItemDecoration(space);
        this.uiStyle = uiStyle;
        shareAnimation = AnimationUtils.loadAnimation(context, R.anim.in_from_right);
        this.listSource = listSource;
    }

    public void setListView(AbsListView view) {
        this.listView = view;
    }

    public void setAutoPlay(boolean autoPlay) {
        this.autoPlay = autoPlay;
    }

    public void setRefreshListener(RefreshListener listener) {
        this.refreshListener = listener;
    }

    public void setItemRemovedListener(ItemRemovedListener listener) {
        this.itemRemovedListener = listener;
    }

    public void setProgressListener(ProgressListener listener) {
        this.progressListener = listener;
    }


    /**
     * Picks a binder from the selector's view type at the holder position and casts the item to
     * the matching class. Type 1 is a plain video, 2 a subject, 3 a follow guide, 4 a last
     * refresh, 5 a video pair, 6 an author trio, 7 hot words and 8 an income view. Any other type
     * binds nothing.
     */
    @Override
    public void bindHolder(ViewHolder holder, DataItem object) {

        final int type = getItemViewType(holder.getPosition());
        switch (type) {
            case 3:
                bindFocusCard(holder, (FocusMediaInfo) object);
                break;
            case 4:
                bindRefreshCard(holder, (LastRefreshInfo) object);
                break;
            case 1: {
                bindVideoItem(holder, (VideoResInfo) object);
            }
            break;
            case 2:
                bindSubjectCard(holder, (SubjectVideoResInfo) object);
                break;
            case 5:
                bindVideoCard(holder, (RecommendVideosInfo) object);
                break;
            case 6:
                bindAuthorCard(holder, (RecommendAuthorsInfo) object);
                break;
            case 7:
                bindHotWordCard(holder, (KeywordLoader) object);
                break;
            case 8:
                bindIncomeView(holder, (IncomeData) object);
                break;
            default:
                break;
        }
    }

    /**
     * Collects the items whose selected flag is set, in wall order, skipping null entries. It
     * returns a new list every time, empty when the loader or its items are null or empty, so
     * callers can add to it and remove from it freely.
     */
    private List<KeywordLoader.KeywordItem> getSelectedHotWords(KeywordLoader object) {
        final List<KeywordLoader.KeywordItem> keywordItems = new ArrayList<>();
        if (object == null || object.keywordItems == null || object.keywordItems.size() == 0) {
            return keywordItems;
        }

        for (KeywordLoader.KeywordItem item : object.keywordItems) {
            if (item == null) {
                continue;
            }

            if (item.selected) {
                keywordItems.add(item);
            }
        }

        return keywordItems;
    }

    /**
     * 绑定广告布局
     */
    private void bindIncomeView(ViewHolder holder, IncomeData object) {
        if (object == null) {
            return;
        }
        // The tab position comes from VideoListFragment, or is 0 for any other fragment.
        // Dismissing the ad collapses and removes its row with no listener and no toast.
        final CategoryNativeIncomeView view = (CategoryNativeIncomeView) holder.getRootView();
        view.bindData(object, fragment instanceof VideoListFragment
                ? ((VideoListFragment) fragment).getTabPosition() : 0);
        view.setAdViewListener(new AdViewListener2() {
            @Override
            public void onDismiss() {
                removeItemWithAnimation(view, object, null, null);
            }
        });

    }

    private void bindHotWordCard(ViewHolder holder, final KeywordLoader data) {
        if (data == null) {
            return;
        }
        // Marks the loader watched and starts the wall on page 0 on each bind. The selected list
        // built here is captured by the wall-click, chip-removal and confirm handlers, so all
        // three edit one list and keep the confirm bar visible exactly when that list is
        // non-empty.
        data.watched = true;
        hotWordPage = 0;
        final List<KeywordLoader.KeywordItem> selected = getSelectedHotWords(data);
        final RelativeLayout confirmLayout = (RelativeLayout) holder.findView(R.id.hot_word_confirm_layout);
        RecyclerView recycle = (RecyclerView) holder.findView(R.id.hot_word_recycler);
        final HotWordAdapter adapter = new HotWordAdapter(context, R.layout.video_list_hot_word_selected_item);
        // A single horizontal row of chips.
        recycle.setLayoutManager(new StaggeredGridLayoutManager(1, StaggeredGridLayoutManager.HORIZONTAL));
        // Removing the decoration first stops the shared instance from stacking when the card is
        // rebound.
        recycle.removeItemDecoration(itemDecoration);
        recycle.addItemDecoration(itemDecoration);
        recycle.setAdapter(adapter);
        // The selection lives on the KeywordItem objects, so words picked before the card was last
        // bound come back as chips.
        if (selected != null && selected.size() > 0) {
            confirmLayout.setVisibility(View.VISIBLE);
            adapter.setItems(selected);
        } else {
            confirmLayout.setVisibility(View.GONE);
        }
        final HotWordWallLayout wallLayout = (HotWordWallLayout) holder.findView(R.id.hot_word_show_layout);
        // The wall draws the full keyword list for the current page.
        wallLayout.setHotWords(data.keywordItems, hotWordPage);
        wallLayout.setItemClickListener(new HotWordWallLayout.ItemClickListener() {
            @Override
            public void onItemClick(TextView v, KeywordLoader.KeywordItem keyword) {
                if (keyword == null) {
                    return;
                }
                // Tapping a wall word marks it selected and puts it at the front of the chip list
                // once. Tapping a word that is already selected only re-checks the confirm bar.
                keyword.selected = true;

                if (selected != null && !selected.contains(keyword)) {
                    selected.add(0, keyword);
                    adapter.setItems(selected);
                }
                if (selected != null && selected.size() > 0) {
                    confirmLayout.setVisibility(View.VISIBLE);
                } else {
                    confirmLayout.setVisibility(View.GONE);
                }
            }
        });

        adapter.setItems(selected);
        adapter.setListener(new HotWordAdapter.HotWordClickListener() {
            @Override
            public void onHotWordRemoved(KeywordLoader.KeywordItem item) {
                if (item == null || TextUtils.isEmpty(item.keyword)) {
                    return;
                }
                // Removing the chip matches by object. Clearing the selected flag below matches by
                // keyword text and stops at the first equal entry.
                if (selected != null && selected.contains(item)) {
                    selected.remove(item);
                    adapter.setItems(selected);
                }
                if (selected != null && selected.size() > 0) {
                    confirmLayout.setVisibility(View.VISIBLE);
                } else {
                    confirmLayout.setVisibility(View.GONE);
                }

                for (KeywordLoader.KeywordItem node : data.keywordItems) {
                    if (node == null) {
                        continue;
                    }

                    if (item.keyword.equals(node.keyword)) {
                        node.selected = false;
                        break;
                    }
                }
                // Redraws the current wall page so the removed word shows as unselected again.
                wallLayout.setHotWords(data.keywordItems, hotWordPage);
            }
        });
        holder.setOnClickListenerById(R.id.hot_word_confirm, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                pendingPosition = -1; // 在视频停止之前重置
                // Removes the KeywordLoader row. Passing itemRemovedListener lets the animation
                // end report onKeywordLoaded with noMore set to true, and the toast text comes
                // from hot_word_select.
                removeItemWithAnimation(holder.getRootView(), data, itemRemovedListener,
                        AppContextHolder.getContext().getResources().getString(R.string.hot_word_select));
                fragment.stopPlayback();
                StatHelper.reportActionEvent(AppContextHolder.getContext(), "scream_interestcard", "click_interestcard_conform");


            }
        });
        holder.setOnClickListenerById(R.id.hot_word_switch, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Cycles the page 0 -> 1 -> 2 -> 0.
                ++hotWordPage;
                hotWordPage %= 3;
                wallLayout.setHotWords(data.keywordItems, hotWordPage);
                StatHelper.reportActionEvent(AppContextHolder.getContext(), "scream_interestcard", "click_refreshinterest");
            }
        });

    }

    private void bindAuthorCard(ViewHolder holder, RecommendAuthorsInfo object) {
        // The card needs at least three authors, and the first three must all be non-null;
        // otherwise the root is hidden and nothing else is bound. Authors past the third are
        // ignored.
        if (object == null || object.authors == null || object.authors.size() < 3) {
            holder.setVisibility(R.id.recommend_media_root, View.GONE);
            return;
        }

        object.watched = true;

        final RecommendAuthorsInfo media = object;
        final MediaResInfo left = media.authors.get(0);
        final MediaResInfo middle = media.authors.get(1);
        final MediaResInfo right = media.authors.get(2);
        if (left == null || middle == null || right == null) {
            holder.setVisibility(R.id.recommend_media_root, View.GONE);
            return;
        }
        holder.setVisibility(R.id.recommend_media_root, View.VISIBLE);
        // One listener serves all three author blocks and tells them apart by view id.
        View.OnClickListener listener = new MediaClickListener(media);
        // 1
        holder.setText(R.id.media_left_user_name, left.authorName);
        holder.setText(R.id.media_left_user_des, left.description);
        holder.setImageUrl(R.id.media_left_user_avatar, left.avatarUrl);
        holder.setOnClickListenerById(R.id.media_left_layout, listener);
        // A verified value of 1 shows the badge; any other value hides it.
        if (left.verified == 1) {
            holder.setVisibility(R.id.imageV_left, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.imageV_left, View.GONE);
        }
        // 2
        holder.setText(R.id.media_middle_user_name, middle.authorName);
        holder.setText(R.id.media_middle_user_des, middle.description);
        holder.setImageUrl(R.id.media_middle_user_avatar, middle.avatarUrl);
        holder.setOnClickListenerById(R.id.media_middle_layout, listener);
        if (middle.verified == 1) {
            holder.setVisibility(R.id.imageV_middle, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.imageV_middle, View.GONE);
        }

        // 3
        holder.setText(R.id.media_right_user_name, right.authorName);
        holder.setText(R.id.media_right_user_des, right.description);
        holder.setImageUrl(R.id.media_right_user_avatar, right.avatarUrl);
        holder.setOnClickListenerById(R.id.media_right_layout, listener);
        if (right.verified == 1) {
            holder.setVisibility(R.id.imageV_right, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.imageV_right, View.GONE);
        }

        // find button
        final Button leftButton = (Button) holder.findView(R.id.media_left_focus_layout).findViewById(R.id.text_focus);
        final Button middleButton = (Button) holder.findView(R.id.media_middle_focus_layout).findViewById(R.id.text_focus);
        final Button rightButton = (Button) holder.findView(R.id.media_right_focus_layout).findViewById(R.id.text_focus);

        holder.setOnClickListenerById(R.id.media_left_focus_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(leftButton, left, "authorcard");
            }
        });

        holder.setOnClickListenerById(R.id.media_middle_focus_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(middleButton, middle, "authorcard");

            }
        });
        holder.setOnClickListenerById(R.id.media_right_focus_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                toggleFollow(rightButton, right, "authorcard");
            }
        });
    }

    private void bindVideoCard(ViewHolder holder, RecommendVideosInfo object) {
        // Needs at least two videos, both non-null; videos past the second are ignored.
        if (object == null || object.videos == null || object.videos.size() < 2) {
            holder.setVisibility(R.id.recommend_video_root, View.GONE);
            return;
        }

        object.watched = true;

        final RecommendVideosInfo container = object;
        final VideoResInfo left = container.videos.get(0);
        final VideoResInfo right = container.videos.get(1);

        if (left == null || right == null) {
            holder.setVisibility(R.id.recommend_video_root, View.GONE);
            return;
        } else {
            holder.setVisibility(R.id.recommend_video_root, View.VISIBLE);
        }

        // One VideoPairClickListener handles the title, cover and author taps on both sides and
        // dispatches by view id.
        View.OnClickListener listener = new VideoPairClickListener(container, context);
        // 1 bind left
        if (left.index == 200000) {
            // An index of 200000 replaces the cover and title with the error image and the
            // text_error_offline_tips string. The author row below is bound in both cases, so
            // author must be non-null even then.
            holder.setBackgroundRes(R.id.video_left_errorimg, R.drawable.video_offline_error);
            holder.setVisible(R.id.video_left_errorimg, true);
            holder.setVisible(R.id.video_left_cover, false);
            holder.setText(R.id.video_left_title, AppContextHolder.getContext().getString(R.string.text_error_offline_tips));
        } else {
            holder.setImageUrl(R.id.video_left_cover, left.coverUrl);
            holder.setText(R.id.video_left_title, left.title);
            holder.setVisible(R.id.video_left_errorimg, false);
            holder.setVisible(R.id.video_left_cover, true);
        }
        holder.setImageUrl(R.id.video_left_user_avatar, left.author.avatarUrl);
        holder.setText(R.id.video_left_user_name, left.author.authorName);
        holder.setOnClickListenerById(R.id.video_left_title, listener);
        holder.setOnClickListenerById(R.id.video_left_cover, listener);
        holder.setOnClickListenerById(R.id.video_left_user_layout, listener);
        if (left.author.verified == 1) {
            holder.setVisibility(R.id.imageV_left, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.imageV_left, View.GONE);
        }
        // 2 bind right
        if (right.index == 200000) {
            holder.setBackgroundRes(R.id.video_right_errorimg, R.drawable.video_offline_error);
            holder.setVisible(R.id.video_right_errorimg, true);
            holder.setVisible(R.id.video_right_cover, false);
            holder.setText(R.id.video_right_title, AppContextHolder.getContext().getString(R.string.text_error_offline_tips));
        } else {
            holder.setImageUrl(R.id.video_right_cover, right.coverUrl);
            holder.setText(R.id.video_right_title, right.title);
            holder.setVisible(R.id.video_right_errorimg, false);
            holder.setVisible(R.id.video_right_cover, true);
        }
        holder.setImageUrl(R.id.video_right_user_avatar, right.author.avatarUrl);
        holder.setText(R.id.video_right_user_name, right.author.authorName);
        holder.setOnClickListenerById(R.id.video_right_title, listener);
        holder.setOnClickListenerById(R.id.video_right_cover, listener);
        holder.setOnClickListenerById(R.id.video_right_user_layout, listener);
        if (right.author.verified == 1) {
            holder.setVisibility(R.id.imageV_right, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.imageV_right, View.GONE);
        }

        // A show event is reported for both videos on every bind, so each rebind reports again.
        StatHelper.reportVideoEventWithLabel(context, "scream_show", left.videoId, "show_card", "timeline_47");
        StatHelper.reportVideoEventWithLabel(context, "scream_show", right.videoId, "show_card", "timeline_47");
    }

    /**
     * Marks the marker watched and formats its stored timestamp as relative time into the
     * video_list_last_refresh string.
     */
    private void bindRefreshCard(ViewHolder holder, LastRefreshInfo object) {
        object.watched = true;
        final LastRefreshInfo item = object;
        final String text = context.getString(R.string.video_list_last_refresh, NumberFormatUtils.formatRelativeTime(item.timestamp));
        holder.setText(R.id.video_list_last_refresh_title, text);
    }

    /**
     * Binds the author header with a publisher link and a follow button, and then, only when at
     * least two videos exist, the first two covers together with their show events.
     */
    private void bindFocusCard(ViewHolder holder, final FocusMediaInfo object) {
        object.watched = true;
        //1.
        holder.setImageUrl(R.id.user_avatar, object.avatarUrl);
        if (object.verified == 1) {
            holder.setVisibility(R.id.imageV, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.imageV, View.GONE);
        }
        holder.setText(R.id.user_name, object.authorName);
        holder.setText(R.id.user_desc, object.description);
        holder.setOnClickListenerById(R.id.user_layout, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                VideoNavigator.openMediaPublisher(context, object.channelId);
                StatHelper.reportActionExtVideoEvent(context, "scream_follow", "click_author", "guidpage", "", "", object.channelId);
            }
        });
        // The follow button is looked up once per bind and captured for toggleFollow.
        final Button button = (Button) holder.findView(R.id.text_focus);
        holder.setOnClickListenerById(R.id.text_focus, new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleFollow(button, object, "");
            }
        });

        //2.
        if (object.videoList != null && object.videoList.size() >= 2) {
            SimpleDraweeView left = (SimpleDraweeView) holder.findView(R.id.video_left);
            SimpleDraweeView right = (SimpleDraweeView) holder.findView(R.id.video_right);
            // As in the video-pair card, an index of 200000 swaps the cover for the error image.
            if (object.videoList.get(0).index == 200000) {
                holder.setVisible(R.id.video_left_errorimg, true);
                holder.setBackgroundRes(R.id.video_left_errorimg, R.drawable.video_offline_error);
                left.setVisibility(View.GONE);
            } else {
                holder.setVisible(R.id.video_left_errorimg, false);
                left.setVisibility(View.VISIBLE);
                ImageLoader.setImageUrl(left, object.videoList.get(0).coverUrl);
            }
            if (object.videoList.get(1).index == 200000) {
                holder.setVisible(R.id.video_right_errorimg, true);
                holder.setBackgroundRes(R.id.video_right_errorimg, R.drawable.video_offline_error);
                right.setVisibility(View.GONE);
            } else {
                holder.setVisible(R.id.video_right_errorimg, false);
                right.setVisibility(View.VISIBLE);
                ImageLoader.setImageUrl(right, object.videoList.get(1).coverUrl);
            }

            // The listeners get a null callback. VideoGuideClickListener reacts only because these
            // views carry the video_left and video_right ids.
            left.setOnClickListener(new VideoGuideClickListener(context, object.videoList.get(0), null));
            right.setOnClickListener(new VideoGuideClickListener(context, object.videoList.get(1), null));
            // 视频item卡片展示
            StatHelper.reportActionExtVideoEvent(context, "scream_follow", "show_video", "guidpage", "", object.videoList.get(0).videoId, object.channelId);
            StatHelper.reportActionExtVideoEvent(context, "scream_follow", "show_video", "guidpage", "", object.videoList.get(1).videoId, object.channelId);
        }

    }

    /**
     * 更新关注图标
     */
    private void updateFocusButton(Button button, MediaResInfo media) {
        // Followed authors get the gray stroke background with #CCCCCC text; everyone else gets
        // the red stroke background with white text.
        if (media.followed) {
            button.setText(context.getResources().getString(R.string.focused));
            button.setBackgroundResource(R.drawable.shape_gray_stroke_bg);
            button.setTextColor(Color.parseColor("#CCCCCC"));
        } else {
            button.setText(context.getResources().getString(R.string.focus));
            button.setBackgroundResource(R.drawable.shape_red_stroke_bg);
            button.setTextColor(Color.parseColor("#ffffff"));
        }
    }

    private void toggleFollow(final Button button, MediaResInfo media, final String tag) {

        // The callback's onResult flips followed and moves fansCount by one in the same direction
        // before redrawing the button when hasUpdate is true. Otherwise it shows the operate_fail
        // toast.
        new ListDataSource.ResultCallback<MediaResInfo>() {
            @Override
            public void onResult(boolean hasUpdate, List<MediaResInfo> data) {
                if (hasUpdate) {
                    media.followed = !media.followed;
                    if (media.followed) {
                        media.fansCount++;
                    } else {
                        media.fansCount--;
                    }
                    updateFocusButton(button, media);
                } else {
                    ToastUtil.showShort(context, context.getResources().getString(R.string.operate_fail));
                }
            }
        };

    }

    /**
     * Chip adapter for the selected hot words. A tap on any chip is forwarded as onHotWordRemoved,
     * and the owner decides what that removal does.
     */
    private static class HotWordAdapter extends com.dalvavex.video.adapter2.BaseListAdapter<KeywordLoader.KeywordItem> {
        private Context context;
        private HotWordClickListener listener;

        public void setListener(HotWordClickListener listener) {
            this.listener = listener;
        }

        protected HotWordAdapter(Context context, int layoutResourceId) {
            super(context, new ArrayList<KeywordLoader.KeywordItem>(), layoutResourceId);
            this.context = context;
        }

        @Override
        public void bindItem(ListViewHolder holder, final KeywordLoader.KeywordItem item, int position) {
            TextView textView = (TextView) holder.findView(R.id.hot_word_recycler_item_name);
            textView.setText(item.keyword);
            // Chips always get the same background and title color, whatever their state.
            textView.setBackgroundResource(R.drawable.detail_share_button_bg);
            textView.setTextColor(NumberParser.getColor(context.getResources(), R.color.common_list_title_color));
            holder.setOnItemClickListener(new ListViewHolder.ItemClickListener() {
                @Override
                public void onItemClick() {
                    if (listener != null) {
                        listener.onHotWordRemoved(item);
                    }
                }
            });
        }

        public interface HotWordClickListener {
            void onHotWordRemoved(KeywordLoader.KeywordItem item);
        }

    }

    /**
     * Adds the fixed spacing only on the right of each chip, so the last chip also gets a trailing
     * gap.
     */
    private static class SpaceItemDecoration extends RecyclerView.ItemDecoration {
        private int spacing;

        public SpaceItemDecoration(int spacing) {
            this.spacing = spacing;
        }

        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = spacing;
        }
    }

    /**
     * Opens the publisher of the author whose layout was tapped (index 0, 1 or 2) and reports
     * click_author with that channel id. Ids outside the three layouts do nothing.
     */
    private static class MediaClickListener implements View.OnClickListener {
        RecommendAuthorsInfo media;

        MediaClickListener(RecommendAuthorsInfo media) {
            this.media = media;
        }

        @Override
        public void onClick(View v) {
            // Guards the get(0) to get(2) calls below; with fewer than three authors the click is
            // ignored.
            if (media == null || media.authors.size() < 3) {
                return;
            }
            final int id = v.getId();
            if (id == R.id.media_left_layout) {
                VideoNavigator.openMediaPublisher(AppContextHolder.getContext(), media.authors.get(0).channelId);
                StatHelper.reportActionExtEvent(AppContextHolder.getContext(), "scream_follow", "click_author", "authorcard", "", media.authors.get(0).channelId);
            } else if (id == R.id.media_middle_layout) {
                VideoNavigator.openMediaPublisher(AppContextHolder.getContext(), media.authors.get(1).channelId);
                StatHelper.reportActionExtEvent(AppContextHolder.getContext(), "scream_follow", "click_author", "authorcard", "", media.authors.get(1).channelId);
            } else if (id == R.id.media_right_layout) {
                VideoNavigator.openMediaPublisher(AppContextHolder.getContext(), media.authors.get(2).channelId);
                StatHelper.reportActionExtEvent(AppContextHolder.getContext(), "scream_follow", "click_author", "authorcard", "", media.authors.get(2).channelId);
            }

        }
    }

    /**
     * A tap on a title or cover opens the details with the focus_recommend tag and reports a
     * click. A tap on a user layout opens that author's publisher page without a report.
     */
    private static class VideoPairClickListener implements View.OnClickListener {
        RecommendVideosInfo videoPair;
        Context context;

        VideoPairClickListener(RecommendVideosInfo videoPair, Context context) {
            this.videoPair = videoPair;
            this.context = context;
        }

        @Override
        public void onClick(View v) {
            // Guards the get(0) and get(1) calls; with fewer than two videos the click is ignored.
            if (videoPair == null || videoPair.videos.size() < 2) {
                return;
            }
            final int id = v.getId();
            if (id == R.id.video_left_title || id == R.id.video_left_cover) {
                VideoNavigator.openVideoDetailsWithParams(context, new VideoViewParams.Builder()
                        .setVideoResInfo(videoPair.videos.get(0)).setTag("focus_recommend").build());
                StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(), "scream_click", videoPair.videos.get(0).videoId, "click_card", "timeline_47");
            } else if (id == R.id.video_left_user_layout) {
                VideoNavigator.openMediaPublisher(AppContextHolder.getContext(), videoPair.videos.get(0).author.channelId);
            } else if (id == R.id.video_right_title || id == R.id.video_right_cover) {
                VideoNavigator.openVideoDetailsWithParams(context, new VideoViewParams.Builder()
                        .setVideoResInfo(videoPair.videos.get(1)).setTag("focus_recommend").build());
                StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(), "scream_click", videoPair.videos.get(1).videoId, "click_card", "timeline_47");
            } else if (id == R.id.video_right_user_layout) {
                VideoNavigator.openMediaPublisher(AppContextHolder.getContext(), videoPair.videos.get(1).author.channelId);
            }


        }
    }


    /**
     * Both ids run the same steps for the single video passed in: open the details for a result,
     * run the callback if it is non-null, then report click_video.
     */
    public static class VideoGuideClickListener implements View.OnClickListener {
        private VideoResInfo video;
        private ActionListener callback;
        private Context context;

        public VideoGuideClickListener(Context context, VideoResInfo video, ActionListener callback) {
            this.context = context;
            this.video = video;
            this.callback = callback;
        }

        @Override
        public void onClick(View v) {
            final int id = v.getId();
            if (id == R.id.video_left) {
                VideoNavigator.openVideoDetailsForResult(context, video, "");
                if (callback != null) {
                    callback.onActionDone();
                }
                StatHelper.reportActionExtVideoEvent(context, "scream_follow", "click_video", "guidpage", "", video.videoId, video.author.channelId);
            } else if (id == R.id.video_right) {
                VideoNavigator.openVideoDetailsForResult(context, video, "");
                if (callback != null) {
                    callback.onActionDone();
                }
                StatHelper.reportActionExtVideoEvent(context, "scream_follow", "click_video", "guidpage", "", video.videoId, video.author.channelId);
            }
        }
    }

    /**
     * Reports a show event on every bind, labelled with the subject's playPosition, offset and
     * subjectId. Taps on this row reach openSubject through onItemClick.
     */
    private void bindSubjectCard(ViewHolder holder, SubjectVideoResInfo object) {
        if (object == null) {
            return;
        }

        final SubjectVideoResInfo subject = object;
        object.watched = true;
        holder.setText(R.id.subject_title, subject.title);
        holder.setText(R.id.subject_desc, subject.description);
        holder.setImageUrl(R.id.subject_cover, subject.coverUrl);

        StatHelper.reportActionExtEvent(context, "scream_show", "show", "timeline_" + subject.playPosition, "position_" + subject.offset, "subject_" + subject.subjectId);
    }

    /**
     * 根据subject.url打开专题页面.
     */
    private void openSubject(SubjectVideoResInfo subject) {
        // Reached from onItemClick. It reports scream_click with the same labels the show event
        // used.
        if (subject == null) {
            return;
        }

        VideoNavigator.openSubject(context, subject.url);
        StatHelper.reportActionExtEvent(context, "scream_click", "click_video", "timeline_" + subject.playPosition,
                "position_" + subject.offset, "subject_" + subject.subjectId);
    }

    /**
     * 绑定普通视频的布局
     */
    private void bindVideoItem(final ViewHolder holder, final VideoResInfo videoInfo) {

        // 重新设置是否该点击弹框显示头像Layout
        final FrameLayout avatarLayout = (FrameLayout) holder.findView(R.id.user_avatar_layout);
        // Only the active row and the pending row hide the avatar. Every other row shows it and
        // hides both share buttons, undoing any state a recycled view still carries.
        if (activePosition != holder.getPosition() && pendingPosition != holder.getPosition()) {
            avatarLayout.setVisibility(View.VISIBLE);
            holder.setVisible(R.id.share_weixin_home, false);
            holder.setVisible(R.id.share_pengyouquan, false);

        } else {
            avatarLayout.setVisibility(View.GONE);
            // The share buttons appear only when the UseShareLayout setting is on.
            if (VideoHelper.get().getSetting().UseShareLayout) {
                Animation animation = shareAnimation;
                View view = holder.findView(R.id.share_weixin_home);
                // Starting the animation only while the button is not yet visible stops every
                // notifyDataSetChanged rebind from replaying the slide-in.
                if (view.getVisibility() != View.VISIBLE) {
                    view.startAnimation(animation);
                    holder.setVisible(R.id.share_weixin_home, true);
                }

                view = holder.findView(R.id.share_pengyouquan);
                if (view.getVisibility() != View.VISIBLE) {
                    view.startAnimation(animation);
                    holder.setVisible(R.id.share_pengyouquan, true);
                }
            }

        }


        // 设置播放器PlayerView的布局
        final VideoController controller = (VideoController) holder.findView(R.id.video_controller_layout);//顶部的和底部的控制器
        // Forces the video area to the 16:9 itemHeight computed in the constructor.
        holder.findView(R.id.adapter_video_root).setLayoutParams(new RelativeLayout.LayoutParams(ViewGroup.LayoutParams
                .MATCH_PARENT, itemHeight));
        controller.setUiStyle(uiStyle);
        controller.setPlayer(playerView);
        controller.setForceFullFlag(true);

        controller.setWatchLaterEnabled(false);

        // The callbacks below run later, when this controller reports player events. They move the
        // shared row indexes that the next rebind reads.
        controller.bind(holder.getPosition(), videoInfo, playerView, new VideoPlayCallback() {
            @Override
            public void onVideoReady(VideoResInfo video, int position) {
                // Clears playPosition and marks this row active. notifyDataSetChanged then
                // rebinds, so this row hides its avatar and controller while the others reset.
                playPosition = -1;
                activePosition = position;

                lastActivePosition = activePosition;

                currentVideo = video;
                currentController = controller;

                // From here on the fragment receives the player's extra-control events.
                playerView.setOnExtraCtrlListener(fragment);
                avatarLayout.setVisibility(View.GONE);
                notifyDataSetChanged();

                //预取视频
                if (autoPlay) {
                    // Prefetches only while auto play is on; the request is keyed by videoId and
                    // postfix.
                    VideoResCache.getInstance().prefetchIfEmpty(video.videoId, video.postfix);
                }
                completionPending = true;
            }

            @Override
            public void onDataPrepared(int position) {

                // 做一次自对齐, 滚动到对应的位置
                if (listView != null) {
                    // holder.getPosition is the adapter index. A ListView counts header views, so
                    // they are added: with 1 header, row 4 scrolls to list position 5. Other
                    // AbsListView types use an offset of 0.
                    int selectedPosition = holder.getPosition();
                    int offset = 0;
                    if (listView instanceof ListView) {
                        offset = ((ListView) listView).getHeaderViewsCount();
                        Logger2.debug(TAG, "onDataPrepared ," + "position:" + selectedPosition + ",header:" +
                                "" + offset);
                        listView.smoothScrollToPosition(selectedPosition + offset);
                    } else {
                        Logger2.debug(TAG, "onDataPrepared ," + "position:" + selectedPosition + ",header:" +
                                "" + offset);
                        listView.smoothScrollToPosition(selectedPosition + offset);
                    }
                }

                // Once the data is prepared, this row becomes the playing row and no row stays
                // active or pending.
                pendingPosition = -1;
                playPosition = position;
                activePosition = -1;
                lastActivePosition = activePosition;
                playerView.resetController(0,true);
            }

            @Override
            public void onPlayStart() {
                // lastActivePosition is read before resume sets pendingPosition to -1. The old
                // active row is then marked pending, so its next bind shows the completion state.
                int lastPendingPosition = lastActivePosition;
                // 提前记录上一次播放位置,重置后作为待处理的位置
                resume();
                pendingPosition = lastPendingPosition;
            }

            @Override
            public void onStateChanged(int state) {

                // Only state 1 under auto play is handled; every other state returns at once.
                if (!autoPlay || state != 1) {
                    return;
                }

                // When pollResInfo returns info, it replaces this row's item in place and the
                // pending row becomes pendingRefreshPosition, so that row's next bind calls
                // playFromHistory. Otherwise the loading controls show.
                VideoResInfo videoResInfo = VideoResCache.getInstance().pollResInfo(videoInfo.videoId);
                if (videoResInfo != null) {
                    final int position = holder.getPosition();
                    items.remove(position);
                    items.add(position, videoResInfo);
                    notifyDataSetChanged();
                    pendingRefreshPosition = pendingPosition;
                } else {
                    controller.showLoadingCtrl();
                }

            }

            @Override
            public VideoResInfo fetchInfo(final VideoController.InfoReadyCallback callback) {
                // Returns the cached info when auto play is on and the cache has it. Otherwise it
                // returns null, and it shows the loading controls only when auto play is on but
                // the cache missed.
                if (autoPlay) {
                    VideoResInfo videoResInfo = VideoResCache.getInstance().peekResInfo(videoInfo.videoId);
                    if (videoResInfo == null) {
                        controller.showLoadingCtrl();
                        return null;
                    }
                    return videoResInfo;
                }
                return null;
            }

            @Override
            public boolean shouldAutoPlay() {
                return autoPlay && AutoPlaySettings.isAutoPlayEnabled();
            }

            @Override
            public void onProgressChange(int duration, int position) {

                // Progress is reported with the row's current adapter index, not the index
                // captured at bind time.
                if (progressListener != null) {
                    progressListener.onProgress(videoInfo, duration, position, holder.getPosition());
                }
                // Example: with a duration of 10000, the flag drops at position 8001 and stays
                // false until the next onVideoReady.
                if (completionPending && position > duration * 0.8) {
                    completionPending = false;
                }
            }

            @Override
            public void onComplete() {
            }

            @Override
            public void onError(VideoResInfo video) {
                // Only fragments implementing VideoListDataCallback learn of the failed video; the
                // error event is reported in every case.
                if (fragment instanceof VideoListDataCallback) {
                    ((VideoListDataCallback) fragment).onVideoRemoved(video);
                }
                StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(), "scream_error", video.videoId, "getlost", "player");
            }

            @Override
            public void onPlayRequest() {
                // A play request from the controller takes the same path as a tap, so it lands in
                // the detail_block or video_controller_layout branch of onItemViewClick.
                onItemViewClick(controller, holder, videoInfo);
            }
        });

        // 设置播放布局中的UI样式 .
        if (activePosition != holder.getPosition() && pendingPosition != holder.getPosition()) {
            // Rows that are neither active nor pending hide their idle controls, the pending row
            // shows the completion screen, and the active row keeps its current state.
            controller.hideIdleCtrl();
        } else if (pendingPosition == holder.getPosition()) {
            controller.showCompletion();
        }

        // The controller overlay is hidden only on the active row.
        if (activePosition != holder.getPosition()) {
            controller.setVisible(true);
        } else {
            controller.setVisible(false);
        }

        // RelatedIdsHelper.markListClick runs with this video on every bind.
        RelatedIdsHelper.markListClick(videoInfo);

        // 设置点击其他区域的监听器 .
        View.OnClickListener clickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onItemViewClick(v, holder, videoInfo);
            }
        };

        // Set on every bind: watched becomes true and isCached becomes false.
        videoInfo.watched = true;
        videoInfo.isCached = false;

        holder.setImageUrl(R.id.user_avatar, videoInfo.author.avatarUrl);
        if (videoInfo.author.verified == 1) {
            holder.setVisibility(R.id.imageV, View.VISIBLE);
        } else {
            holder.setVisibility(R.id.imageV, View.GONE);
        }
        holder.setText(R.id.user_name, videoInfo.author.authorName);
        holder.setOnClickListenerById(R.id.user_avatar, clickListener);
        holder.setOnClickListenerById(R.id.user_name, clickListener);
        holder.setOnClickListenerById(R.id.more_root, clickListener);
        holder.setOnClickListenerById(R.id.share_weixin_home, clickListener);
        holder.setOnClickListenerById(R.id.share_pengyouquan, clickListener);
        holder.setOnClickListenerById(R.id.comment_root, clickListener);
        holder.setVisibility(R.id.comment_root, View.GONE);
        holder.setOnClickListenerById(R.id.detail_block, clickListener);

        final TextView commentTextView = (TextView) holder.findView(R.id.comment_count);
        setCountText(commentTextView, videoInfo.commentCount);

        // Show-event label: uiStyle 6 gives timeline_ plus playPosition (for example timeline_3),
        // 7 gives theme, and any other style an empty label.
        String label = "";
        switch (uiStyle) {
            case 6: {
                label = "timeline_" + videoInfo.playPosition;
            }
            break;
            case 7: {
                label = "theme";
            }
            break;
            default: {
            }
            break;
        }
        String[] refer = VideoStatHelper.buildReferAndExt(videoInfo, uiStyle, false);
        // The event is sent only when VideoStatHelper returns exactly two parts, used as refer and
        // ext.
        if (refer != null && refer.length == 2) {
            Logger2.debug(TAG, "show_video:" + videoInfo.videoId + ",label:" + label + ",refer:" + refer[0] + ",ext:" + refer[1]);
            StatHelper.reportOnceFull(context, "scream_show", videoInfo.videoId, "show_video", label, refer[0], refer[1]);
        }


        // Consumes pendingRefreshPosition once, after onStateChanged has swapped in the new info.
        if (pendingRefreshPosition == holder.getPosition()) {
            controller.playFromHistory();
            pendingRefreshPosition = -1;
        }

    }

    /**
     * 设置显示格式。
     */
    private void setCountText(TextView commentTextView, int count) {
        // Zero or negative counts show nothing; positive counts go through
        // NumberFormatUtils.formatCount with the two unit patterns passed here.
        commentTextView.setText(count > 0 ? NumberFormatUtils.formatCount(count, "%1$d万", "%1$s亿") : "");
    }

    @Override
    public VideoResInfo getVideoInfo() {
        return currentVideo;
    }

    @Override
    public VideoController getVideoController() {
        return currentController;
    }

    @Override
    public void pause() {
        // Tears down the current controller's view through onDestroyView; before any video has
        // been ready it does nothing.
        if (currentController != null) {
            currentController.onDestroyView();
        }
    }

    @Override
    public void resume() {
        // Resets every row index except lastActivePosition, so afterwards no row is active,
        // playing, pending or waiting for a refresh.
        activePosition = -1;
        playPosition = -1;
        pendingRefreshPosition = -1;
        pendingPosition = -1;
    }

    @Override
    public int getPosition() {
        // Returns the larger of the playing and active indexes, or -1 when neither is set. For
        // example, playPosition -1 and activePosition 3 give 3.
        return Math.max(playPosition, activePosition);
    }

    @Override
    public int getDuration() {
        // Computed from row indexes: the larger of activePosition and pendingPosition, or -1 when
        // both are cleared.
        return Math.max(activePosition, pendingPosition);
    }

    /**
     * 打开更多操作前禁用方向切换
     */
    private void disableOrientationForMore() {
        if (playerView != null) {
            playerView.disableOrientation();
        }
    }

    /**
     * Dispatches one click by view id. The author opens the publisher, more opens the share panel,
     * the share buttons do nothing, the blank area or controller opens the details, and the
     * comment area opens the details with a transition. Branches other than the share buttons
     * report their own stat events.
     */
    private void onItemViewClick(View v, final ViewHolder holder, final VideoResInfo videoInfo) {
        final int id = v.getId();

        if (id == R.id.user_avatar || id == R.id.user_name) {//昵称或者头像的click
            VideoNavigator.openMediaPublisher(context, videoInfo.author.channelId);
            // refer defaults to timeline_ plus playPosition. A non-empty extraInfo switches it to
            // theme, with the channel id as ext.
            String refer = "timeline_" + videoInfo.playPosition;
            String ext = "";
            if (!TextUtils.isEmpty(videoInfo.extraInfo)) {
                refer = "theme";
                ext = videoInfo.author.channelId;
            }
            StatHelper.reportVideoEventFull(AppContextHolder.getContext(),
                    "scream_timeline", videoInfo.videoId, "click_author", refer, "", ext);

        } else if (id == R.id.more_root) {
            //点击更多的操作
            disableOrientationForMore();
            // insert is checked last and so wins: a video with both extraInfo and videoFrom
            // reports insert.
            String refer = "timeline";
            if (!TextUtils.isEmpty(videoInfo.extraInfo)) {
                refer = "theme";// 收藏夹
            }
            if (!TextUtils.isEmpty(videoInfo.videoFrom)) {
                refer = "insert";//插入的
            }
            final String finalRefer = refer;
            SharePanel panel = ShareDialogHelper.createShareViewDefault(context, videoInfo,
                    finalRefer, ShareHelper.ShareType.SHARE_VIDEO,
                    "clickmore", buildMoreMenuItems(v, holder, videoInfo));
            // resumeRunnable and dismissListener go to the dialog; on dismissal the listener lets
            // a portrait player update its orientation.
            ShareDialogHelper.showDialog(context, resumeRunnable, finalRefer, dismissListener, "clickmore",
                    panel, new ShareCallback() {

                        @Override
                        public void onStart() {
                            StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(), "scream_more", videoInfo.videoId, "clickmore", finalRefer);
                        }

                        @Override
                        public void onSuccess() {

                        }

                        @Override
                        public void onFailure() {

                        }
                    });
            // The current controller is torn down right after the panel is shown.
            pause();
            StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(), "scream_more", videoInfo.videoId, "clickmore", refer);
            StatHelper.reportVideoEventRefer(AppContextHolder.getContext(),
                    "scream_timeline", videoInfo.videoId, "click_more", refer, "");
        } else if (id == R.id.share_weixin_home || id == R.id.share_pengyouquan) {
            // 微信和朋友圈, 这里不做处理.
        } else if (id == R.id.detail_block || id == R.id.video_controller_layout) {
            // Reports click_blank with the row's adapter index as ext.
            openDetail(v, holder.findView(R.id.adapter_video_iv_cover), videoInfo, holder);
            StatHelper.reportVideoEventRefer(context,
                    "scream_timeline", videoInfo.videoId, "click_blank", "timeline_" + videoInfo.playPosition,
                    String.valueOf(holder.getPosition()));

        } else if (id == R.id.comment_root) {
            // The comment branch reports listshow with refer theme and extraInfo as ext when
            // extraInfo is set, and with refer timeline and an empty ext otherwise.
            openDetailWithTransition(v, holder.findView(R.id.adapter_video_iv_cover), videoInfo, holder);
            String refer = "timeline";
            String ext = "";
            if (!TextUtils.isEmpty(videoInfo.extraInfo)) {
                refer = "theme";
                ext = videoInfo.extraInfo;
            }
            StatHelper.reportVideoEventFull(AppContextHolder.getContext(),
                    "scream_commment", videoInfo.videoId, "listshow", refer, "", ext);
        }
    }

    /**
     * Builds the share panel's menu listeners in a fixed order. List positions 0 to 4 only run the
     * default DelegatingClickListener handling, 5 opens the dislike flow and 6 opens the report
     * page, each running its own work before the default handling.
     */
    private List<View.OnClickListener> buildMoreMenuItems(View v, final ViewHolder holder, final VideoResInfo info) {
        List<View.OnClickListener> itemList = new ArrayList<>();

        // 1 - 5: 只执行默认处理.
        final View.OnClickListener action = new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        };
        itemList.add(action);
        final View.OnClickListener action2 = new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        };
        itemList.add(action2);
        final View.OnClickListener action3 = new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        };
        itemList.add(action3);
        final View.OnClickListener action4 = new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        };
        itemList.add(action4);
        final View.OnClickListener action5 = new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                super.onClick(v);
            }
        };
        itemList.add(action5);

        // disliked action.
        final View.OnClickListener action8 = new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                showDislikeDialog(holder, info);
                super.onClick(v);
            }
        };
        itemList.add(action8);

        // report action.
        final View.OnClickListener action9 = new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                VideoNavigator.openReport(context, info);
                StatHelper.reportVideoEventRefer(AppContextHolder.getContext(), "scream_report", info.videoId, "click", "timeline", "timeline_" + info.playPosition);
                super.onClick(v);
            }
        };
        itemList.add(action9);

        return itemList;
    }

    /**
     * Sends the dislike, which also collapses the row, and only then stops playback through the
     * fragment.
     */
    private void dislikeAndRefresh(List<DislikeReason> reasons, ViewHolder holder, VideoResInfo info) {
        pendingPosition = -1; // 在视频停止之前重置
        sendDislike(reasons, holder, info);

        fragment.stopPlayback();
    }

    /**
     * Joins the reason captions with commas and adds the ReasonType_ prefix: captions A and B give
     * ,A,B, then A,B after the leading comma is dropped, then ReasonType_A,B. A null or empty list
     * returns null, which onSubmit treats as nothing to report.
     */
    private String buildReasonTypes(List<DislikeReason> list) {

        if (list != null && list.size() > 0) {

            StringBuilder sb = new StringBuilder();
            final int size = list.size();
            for (int i = 0; i < size; i++) {

                sb.append("," + list.get(i).caption);
            }
            if (sb.length() > 0) {
                sb.deleteCharAt(0);
            }

            sb.insert(0, "ReasonType_");

            return sb.toString();
        } else {
            return null;
        }

    }

    /**
     * With no dislike reasons the row is removed at once with a null reason list. Otherwise a
     * DislikeDialog, built on the context cast to Activity, collects reasons and submits them;
     * closing it with back or an outside touch only reports an event.
     */
    private void showDislikeDialog(final ViewHolder holder, final VideoResInfo info) {
        StatHelper.reportVideoEventRefer(context, "scream_dislike", info.videoId, "click", "menu", "timeline");

        if (info == null) {
            return;
        }

        if (info.dislikeReasons == null || info.dislikeReasons.size() <= 0) {
            dislikeAndRefresh((List<DislikeReason>) null, holder, info); // 没有原因时直接处理
            return;
        }

        // The context must be an Activity for this cast.
        new DislikeDialog.DislikeDialogBuilder((Activity) context).setReasons(info.dislikeReasons).setListener(new DislikeDialog.DislikeActionListener() {
            @Override
            public void onBackPressed() {
                StatHelper.reportVideoEvent(context, "scream_dislike", info.videoId, "click_backbtn_closedislike");
            }

            @Override
            public void onOutsideTouch() {
                StatHelper.reportVideoEvent(context, "scream_dislike", info.videoId, "click_blank_closedislike");
            }

            @Override
            public void onSubmit(List<DislikeReason> reasons) {
                StatHelper.reportVideoEvent(context, "scream_dislike", info.videoId, "click_dislike_conform");
                String reasonTypes = buildReasonTypes(reasons);
                if (!TextUtils.isEmpty(reasonTypes))
                    StatHelper.reportVideoEventFull(context, "scream_dislike", info.videoId, "click_dislikereason",
                            null, null, reasonTypes);
                dislikeAndRefresh(reasons, holder, info);
            }
        }).build().show();
    }

    /**
     * Puts the postfix of each non-null reason into a JSON array. A null, empty or all-null list
     * gives [].
     */
    private String buildReasonJson(List<DislikeReason> list) {

        JSONArray array = new JSONArray();
        if (list != null && list.size() > 0) {
            final int size = list.size();
            for (int i = 0; i < size; i++) {
                DislikeReason d = list.get(i);
                if (d != null) {
                    array.put(d.postfix);
                }
            }
            return array.toString();
        } else {
            return array.toString();
        }

    }

    /**
     * Returns without touching the row when videoId is empty. Otherwise the row collapses with the
     * dislike toast first, and then the request goes to the dislike URL with the reasons JSON as a
     * parameter. The response and errors are only logged, so a failed request does not restore the
     * row.
     */
    private void sendDislike(List<DislikeReason> list, ViewHolder holder, VideoResInfo info) {
        if (info == null || TextUtils.isEmpty(info.videoId)) {
            return;
        }

        removeItemWithAnimation(holder.getRootView(), info, null, AppContextHolder.getContext().getResources().getString(R.string.detail_dislike_toast));


        // 1. build reasons.
        String reason = buildReasonJson(list);
        // 2. build request and execute.

        StringBuilder url = new StringBuilder(UrlBuilder.buildDislikeUrl());
        CustomRequest request = new CustomRequest(1, url.toString(),
                url.toString(), new ResultCallback<String>() {
            @Override
            public void onSuccess(String response) {
                Logger2.debug(TAG, "dislikeVideo response:" + response);
            }

            @Override
            public void onError(HttpError error) {
                Logger2.debug(TAG, "dislikeVideo error:" + error.toString());
            }
        });
        request.addParam("reasons", reason);
        HttpClient.addRequest(request);
    }

    /**
     * 从列表中移除当前item ,同时应用一个折叠动画.
     *
     * @param item 被移除的条目
     */
    private void removeItemWithAnimation(final View targetView, final DataItem item, final ItemRemovedListener listener,final String toast) {
        // Two paths reach finishRemove: the end of the collapse animation after ANIM_DURATION_MS
        // (300 ms) and a 500 ms handler fallback for when the end callback does not arrive.
        // Resetting removing here arms the guard, so only the first of the two removes the item.
        removing = false;
        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                finishRemove(targetView, item,toast);
            }
        }, 500);

        collapseView(targetView, new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {

                finishRemove(targetView, item,toast);
                // Only the animation path reports to the listener, and only for KeywordLoader
                // items. If the fallback removed the item first, this call still runs, but
                // finishRemove returns early.
                if (listener != null && item instanceof KeywordLoader) {
                    listener.onKeywordLoaded((KeywordLoader) item, true);
                }


            }

            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        }, item);
    }

    private void finishRemove(View targetView, DataItem item,String toast) {
        // A second arrival returns here, so items and the toast change only once per removal.
        if (removing) {
            return;
        }
        removing = true;
        // The collapsed view is restored to visible and full height before the list rebinds,
        // because the same view can be recycled for another row.
        targetView.setVisibility(View.VISIBLE);
        targetView.getLayoutParams().height = ViewGroup.LayoutParams.MATCH_PARENT;
        targetView.requestLayout();
        // With an invalid context the method stops here, after restoring the view and without
        // touching items.
        if (NumberParser.isContextInvalid(context)) {
            return;
        }

        // The toast shows only if the item was still in the list.
        if (items.contains(item)) {
            items.remove(item);
            notifyDataSetChanged();

            if (!TextUtils.isEmpty(toast)){
                ToastUtil.showShort(AppContextHolder.getContext(), toast);
            }

        }
        // Clears the pending fallback together with any other runnable on this handler.
        handler.removeCallbacksAndMessages(null);
    }

    /**
     * 折叠view的高度.
     */
    private void collapseView(final View targetView, final Animation.AnimationListener listener,
                              final DataItem item) {
        // The start height is read once, and each frame sets it minus the elapsed share: 400 px at
        // interpolatedTime 0.25 gives 400 - 100 = 300 px. At the end the view goes GONE instead of
        // taking a height of 0.
        final int height = targetView.getHeight();

        Animation collapseAnim = new Animation() {
            @Override
            protected void applyTransformation(float interpolatedTime, Transformation t) {
                if (NumberParser.isContextInvalid(context)) {
                    return;
                }
                if (interpolatedTime >= 1) {
                    targetView.setVisibility(View.GONE);

                } else {
                    targetView.getLayoutParams().height = height - (int) (height * interpolatedTime);
                    targetView.requestLayout();
                }
            }

            @Override
            public boolean willChangeBounds() {
                return true;
            }
        };
        if (listener != null) {
            collapseAnim.setAnimationListener(listener);
        }

        // Fill-after is off, so the animation holds nothing after it ends; finishRemove resets the
        // layout in any case.
        collapseAnim.setFillAfter(false);
        collapseAnim.setFillEnabled(true);
        collapseAnim.setDuration(ANIM_DURATION_MS);

        targetView.startAnimation(collapseAnim);
    }


    /**
     * Works like openDetail but passes true as the last argument of openVideoDetailsFromView and
     * reports a click_video event. Without a connection it only shows the network_failed toast.
     */
    private void openDetailWithTransition(final View v, final View sharedView, final VideoResInfo info, ViewHolder
            holder) {
        if (!NetworkStatus.isNetworkConnected(true)) {
            ToastUtil.showShort(AppContextHolder.getContext(), R.string.network_failed);
            return;
        }
        // Resume point from PlayerView for this video; a negative value starts from 0.
        int position = PlayerView.getPosition(info.videoId);
        if (position < 0) {
            position = 0;
        }

        VideoNavigator.openVideoDetailsFromView(context, v, sharedView, info, position, listSource, true);
        StatHelper.reportVideoEventRefer(AppContextHolder.getContext(),
                "scream_click", info.videoId, "click_video", "timeline_" + info.playPosition,
                "position_" + info.offset);
        playerView.resetController(0,true);
        disableOrientationForDetail();
        VideoController controller = (VideoController) holder.findView(R.id.video_controller_layout);
        if (controller != null) {
            controller.hideIdleCtrl();
        }

    }

    /**
     * Opens the details at the remembered play position, resets the shared player's controller,
     * disables orientation changes and hides this row's idle controls. When offline it shows a
     * toast and does nothing else.
     */
    private void openDetail(final View v, final View sharedView, final VideoResInfo info, ViewHolder holder) {
        if (!NetworkStatus.isNetworkConnected(true)) {
            ToastUtil.showShort(AppContextHolder.getContext(), R.string.network_failed);
            return;
        }
        // 根据视频id拿到播放过的位置
        int position = PlayerView.getPosition(info.videoId);
        if (position < 0) {
            position = 0;
        }
        VideoNavigator.openVideoDetailsFromView(context, v, sharedView, info, position, listSource);
        playerView.resetController(0,true);

        disableOrientationForDetail();
        VideoController controller = (VideoController) holder.findView(R.id.video_controller_layout);
        if (controller != null) {
            controller.hideIdleCtrl();
        }
    }

    /**
     * When the share dialog closes, a player in portrait calls updateOrientation.
     */
    private DialogInterface.OnDismissListener dismissListener = new DialogInterface.OnDismissListener() {
        @Override
        public void onDismiss(DialogInterface dialog) {
            //detail view update orientation.
            if (playerView != null && playerView.isPortrait()) {
                playerView.updateOrientation();

            }
        }
    };

    private void disableOrientationForDetail() {
        if (playerView != null) {
            playerView.disableOrientation();
        }
    }

    /**
     * Gate for resumeRunnable: the runnable resumes the player only while this is true and clears
     * it first, so it resumes at most once per arming.
     */
    private boolean resumePending = false;

    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (playerView != null && resumePending) {
                resumePending = false;
                playerView.resume();
            }
        }
    };

    /**
     * Drops every runnable on the handler, including a pending removal fallback; after that, the
     * item of a removal still in progress is dropped only by the animation end.
     */
    public void cancelPendingCallbacks() {
        handler.removeCallbacksAndMessages(null);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        // When offline, a tap on any row only shows a toast.
        if (!NetworkStatus.isNetworkConnected(true)) {
            ToastUtil.showShort(AppContextHolder.getContext(), R.string.network_failed);
            return;
        } // 网络异常

        // The item is resolved through the parent, so a ListView's header offsets are already
        // accounted for.
        DataItem object = (DataItem) parent.getItemAtPosition(position);

        if (object instanceof SubjectVideoResInfo) {
            openSubject((SubjectVideoResInfo) object);
            return;
        }
        // Video and follow-guide rows handle their taps through their own listeners. Among the
        // other types, only the last-refresh row acts here, by calling the refresh listener.
        if (object instanceof VideoResInfo) {
            // do nothing.
        } else if (object instanceof FocusMediaInfo) {
            // do nothing.
        } else if (object instanceof LastRefreshInfo) {
            if (refreshListener != null) {
                refreshListener.onLastReadClicked();
            }
        }
    }

    /**
     * a refresh listener.
     */
    public interface RefreshListener {
        /**
         * called to refresh visible items.
         */
        void onLastReadClicked();
    }

    /**
     * a listener to notify the caller that the item has been removed.
     */
    public interface ItemRemovedListener {

        /**
         * Called from the animation end of a hot-word card removal, with noMore set to true.
         */
        void onKeywordLoaded(KeywordLoader data, boolean noMore);

    }

    public interface ActionListener {
        /**
         * Optional callback of VideoGuideClickListener, run right after the details are opened.
         */
        void onActionDone();
    }

    public interface ProgressListener {
        /**
         * Fed by onProgressChange with the video, its duration and position, and the row's adapter
         * index.
         */
        void onProgress(VideoResInfo video, int duration, int position, int index);
    }
}
