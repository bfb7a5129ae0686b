/*
 * Shows one video's detail page: it plays the video in a shared player view and fills a ListView
 * with headers, related videos, income ads and comments. A detail request to videoInfo.playUrl is
 * parsed on a background thread and applied on the main thread. A successful reply leads to
 * refreshAll, which starts the topic, related and comment loaders; each parses off the main thread
 * and posts back so updateViews and withComments can rebuild the adapter items. When the page
 * opens through a shared-element transition, refreshAll waits until the transition or a delayed
 * fallback marks the content ready. Moving to another video replaces this fragment with a new
 * instance built from an argument Bundle. releaseResources cancels loaders, handlers and listeners
 * so late replies and tasks find null fields and return.
 */
package com.dalvavex.video.videodetails.ui.fragment;

import android.animation.Animator;
import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.dalvavex.net.NetworkStatus;
import com.dalvavex.report.StatLogger;
import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DensityUtils;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.NumberFormatUtils;
import com.dalvavex.utils.Prefs;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.utils.thread.BackgroundExecutors;
import com.dalvavex.utils.thread.MainThreadExecutor;
import com.dalvavex.utils.thread.TaskExecutor;
import com.dalvavex.video.R;
import com.dalvavex.video.VideoHelper;
import com.dalvavex.video.VideoSetting;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.PlayerActivity;
import com.dalvavex.video.base.ScrollbackBaseActivity;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.base.dataloader.QueryParams;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResultCallback;
import com.dalvavex.video.base.network.request.JsonRequest;
import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.cache.MaxValueCache;
import com.dalvavex.video.sdkconfig.AdSpaceConfig;
import com.dalvavex.video.sdkconfig.UrlBuilder;
import com.dalvavex.video.datamanager.MediaResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.category.CategoryInfo;
import com.dalvavex.video.datamanager.loader.VideoListParser;
import com.dalvavex.video.image.ImageLoader;
import com.dalvavex.video.income.AdLoaderManager;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.util.RelatedIdsHelper;
import com.dalvavex.video.sdk.IncomeData;
import com.dalvavex.video.sdk.IncomeLoader;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.sdk.listener.AdViewListener;
import com.dalvavex.video.sdk.listener.FragmentLifeCycle;
import com.dalvavex.video.sdk.listener.IncomeAdLoadListener;
import com.dalvavex.video.prefetch2.AutoPlaySettings;
import com.dalvavex.video.share.ShareUtils;
import com.dalvavex.video.topic.TopicParser;
import com.dalvavex.video.video.ShareDialogHelper;
import com.dalvavex.video.video.bean.UniqueIdProvider;
import com.dalvavex.video.videodetails.beans.CommentsDecodeBean;
import com.dalvavex.video.videodetails.beans.PageInfo;
import com.dalvavex.video.videodetails.loader.CommentListLoader;
import com.dalvavex.video.videodetails.loader.EmptyPathLoader;
import com.dalvavex.video.videodetails.loader.RawUrlLoader;
import com.dalvavex.video.videodetails.ui.activity.VideoDetailsActivity;
import com.dalvavex.video.videodetails.ui.adapter.DetailAdapter;
import com.dalvavex.video.videodetails.ui.adapter.DetailTypeSelector;
import com.dalvavex.video.videodetails.beans.UnknownItemBean;
import com.dalvavex.video.videodetails.ui.comment.CommentCallback;
import com.dalvavex.video.videodetails.ui.comment.CommentSubListFragment;
import com.dalvavex.video.videodetails.ui.widget.DetailListHeader;
import com.dalvavex.video.videodetails.ui.widget.ShareLayout;
import com.dalvavex.video.widget.video.VideoController;
import com.zensato.activityTrans.ActivityTransManager;
import com.zensato.activityTrans.listener.TransitionListener;
import com.zensato.activityTrans.model.TransItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

/**
 * Acts as the single listener for the host activity (back press, touch), the adapter, the comment
 * views, the topic header, the video controller and the player. Most of its state is plain fields
 * read and written on the main thread after background parsing hands results back.
 */
public class VideoPgcDetailsFragment extends BaseListFragment
        implements DialogInterface.OnShowListener,
        PlayerActivity.BackPressListener, DetailAdapter.DetailActionListener, VideoDetailsActivity.TouchEventListener,
        CommentCallback, DetailListHeader.VideoListAdapter.VideoItemClickListener, DetailListHeader.DetailListHeaderListener, VideoController.PlayCallback, PlayerView.OnExtraCtrlListener {
    /**
     * Intent extra key under which onAdFailed hands the failed VideoResInfo back to the caller as
     * the activity result.
     */
    public static final String OFFLINE_VIDEO_RES_INFO = "offline_video_res_info";

    /**
     * Duration in milliseconds of the smooth scroll to the list top that updateViews runs when
     * scrollToTopPending is set.
     */
    private static final int SCROLL_DURATION_MS = 250;

    /**
     * UI style codes passed to videoController.setUiStyle; STYLE_2 is the default when the
     * arguments carry none and is forced whenever another video is opened from this page.
     */
    private static final int STYLE_1 = 1;

    private static final String TAG = "VideoPgcDetailsFragment";
    private static final int STYLE_2 = 2;
    /**
     * Minimum time the page stays up before onAdFailed finishes the activity; for example a
     * failure 400 ms after onViewCreated waits another 1100 ms.
     */
    private static final int MIN_DISPLAY_MS = 1500;
    private PlayerView playerView;
    /**
     * When true, the page opens through the shared-element transition, so the player start and
     * refreshAll are deferred until the transition reports back.
     */
    private boolean jumpFromHomePage = false;

    private int uiStyle = STYLE_2;

    /**
     * Cleared together with scrollToComment in updateViews once related data exists and
     * commentInputPos has been computed.
     */
    private boolean pendingCommentScroll = false;

    /**
     * Server-side details filled by detailInfo.parse; videoInfo from the arguments is updated from
     * it through syncVideoInfo.
     */
    private VideoResInfo detailInfo = new VideoResInfo();

    /**
     * Base items of the adapter: related videos plus any IncomeData ads inserted at index 0 or
     * while scrolling; set to null by releaseResources.
     */
    private List<DataItem> relatedList = new ArrayList<DataItem>();
    /**
     * Related videos held back from the list: a first page larger than 10 leaves its tail here,
     * and each later page swaps in for the previous reserve.
     */
    private List<VideoResInfo> pendingRelatedList = new ArrayList<VideoResInfo>();
    private NetDataLoader relatedLoader;

    /**
     * Comments accumulated across pages; the postDate of the last comment is the cursor for the
     * next request.
     */
    private CommentsDecodeBean commentsBean = new CommentsDecodeBean();
    private NetDataLoader commentLoader;
    /**
     * Adapter position (header views included) where comment rows begin, written by withComments;
     * -1 until comments are enabled and a list is built.
     */
    private int commentInputPos = -1;

    /**
     * Runs the delayed content task, ad polling, ad rotation and the onAdFailed finish; all its
     * pending work is dropped in releaseResources.
     */
    private final Handler mainHandler = new Handler();
    private final Handler delayHandler = new Handler();
    private DetailAdapter listAdapter;
    /**
     * One-shot request for updateViews to scroll the list back to the top after the next rebuild
     * with related data.
     */
    private boolean scrollToTopPending;

    /**
     * Whole page layout, inflated in createListView and returned later by createContentView.
     */
    private ViewGroup rootView;

    private VideoController videoController;
    private ShareLayout shareLayout;

    private ImageView praiseAnimator;
    private SimpleDraweeView avatarView;
    private ImageView verifiedView;
    private TextView authorNameView;
    private TextView authorDescView;
    private Button followButton;

    private TextView titleView;
    private TextView descView;
    private ImageView foldView;
    private LinearLayout descLayout;
    private TextView releaseTimeView;

    private ViewGroup headerContainer;
    private ViewGroup listHeaderContainer;

    private RelativeLayout titleLayout;
    private CheckBox autoPlayCheckBox;

    private View detailAdView;
    /**
     * Number of image ads reported by the last successful ad load; rotation keeps rescheduling
     * only while it is above 1, and -1 means nothing has loaded yet.
     */
    private int adLoadCount = -1;

    /**
     * Video passed in the arguments; the controller is bound to this object, so syncVideoInfo
     * updates it in place once details arrive.
     */
    private VideoResInfo videoInfo;

    /**
     * Argument asking the page to jump to the comments; updateViews clears it once the comment
     * position is known.
     */
    private boolean scrollToComment;

    private String appId;

    /**
     * Start position handed to videoController.playWithPosition when autoPlay is on.
     */
    private int videoPos;
    /**
     * Order of this video in the navigation chain; only order 1 is pushed onto VideoHistoryStack
     * by syncVideoInfo.
     */
    private int videoOrder = 1;
    private String clickFrom;

    private String commentUrl;

    /**
     * Set when the page was recreated from a new intent, which keeps initPlayer from muting push
     * launches again.
     */
    private boolean fromOnNewIntent;

    private CommentSubListFragment subCommentFragment;
    private LinearLayout commentContainer;

    private boolean autoPlay;
    /**
     * Video id whose tsRpPlay threshold has already been passed, so onProgressChange records each
     * video once.
     */
    private String lastReportedVideoId;
    /**
     * Topic parsed from the latest topic reply; used for the header title, the topic URL and stat
     * events.
     */
    private CategoryInfo.Topic currentTopic;
    /**
     * Time of onViewCreated, used by onAdFailed to enforce MIN_DISPLAY_MS.
     */
    private long startTime;
    private NetDataLoader topicLoader;
    /**
     * Topic id from the arguments, used to build the first topic request URL.
     */
    private String topicInfo;
    /**
     * Topic paging state; starts with the page number from the arguments and is replaced by each
     * parsed topic reply.
     */
    private PageInfo pageInfo;
    /**
     * True until the first topic batch is shown, because only that batch passes listPosition to
     * the header.
     */
    private boolean firstTopicLoad = true;

    private DetailListHeader detailListHeader;
    /**
     * Set when details arrive before the transition is ready; showPendingDetail consumes it and
     * runs refreshAll.
     */
    private boolean pendingContentShow;
    /**
     * Becomes true once the page may show loaded details, either at once or after the transition
     * cover is ready.
     */
    private boolean contentReady;

    /**
     * Optional hook taken from VideoHelper; each lifecycle callback below forwards to it only when
     * it is non-null.
     */
    private FragmentLifeCycle lifeCycleListener;

    /**
     * Arguments carry every input read by readArguments, so callers build the Bundle with the same
     * keys as startDetailPage.
     */
    public static VideoPgcDetailsFragment newInstance(Bundle args) {

        VideoPgcDetailsFragment fragment = new VideoPgcDetailsFragment();
        fragment.setArguments(args);

        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // commentEnabled stays false unless a VideoSetting is present and enables comments.
        VideoHelper hlper = VideoHelper.get();
        if(hlper != null)
        {
            lifeCycleListener = hlper.GetDetailFragmentLifeCycle();
            VideoSetting videoSetting = hlper.getSetting();
            if(videoSetting != null)
            {
                commentEnabled = videoSetting.isShowComment();
            }
        }

        // Order matters: arguments must be read before the adapter takes videoInfo, and
        // appendFromParams needs the URLs readArguments built; initPlayer reads clickFrom.
        readArguments();
        initAdapter();

        loadIncomeAds();
        appendFromParams();
        initPlayer();

        // The cast requires the host to be a VideoDetailsActivity; any other host throws
        // ClassCastException here.
        VideoDetailsActivity activity = (VideoDetailsActivity) getActivity();
        activity.setBackPressListener(this);

        // Without video info there is nothing to show, so the activity is closed.
        if(videoInfo==null){
            getActivity().finish();
        }

        if(lifeCycleListener!=null)
        {
            lifeCycleListener.onCreate(getContext(),this,savedInstanceState);
        }
    }


    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if(lifeCycleListener!=null)
        {
            lifeCycleListener.onAttach(context,this);
        }
    }

    @Override
    public void onDetach() {
        // The hook is told before the base class detaches, while getContext still returns the
        // context.
        if(lifeCycleListener!=null)
        {
            lifeCycleListener.onDetach(getContext(),this);
        }
        super.onDetach();
    }

    /**
     * Copies every navigation argument into fields and fills URLs the caller left empty. playUrl
     * receives UrlBuilder.buildDetailUrl's result, which is the address createDataLoader fetches;
     * downloadUrl receives buildPlayUrl's result.
     */
    private void readArguments() {
        Bundle args = getArguments();
        jumpFromHomePage = args.getBoolean("param_is_jump_from_home_page");

        int defStyle = STYLE_2;
        uiStyle = args.getInt("param_ui_style", defStyle);
        // Key spelling must match the one used by callers that put this flag.
        scrollToComment = args.getBoolean("param_is_scrol_to_comment_clicked", false);

        videoInfo = args.getParcelable("param_video_info");
        videoPos = args.getInt("param_video_pos");
        videoOrder = args.getInt("param_video_order", 1);
        clickFrom = args.getString("param_click_from", "");
        fromOnNewIntent = args.getBoolean("param_from_on_new_intent", false);
        appId = args.getString("param_app_id", "");
        // Playback starts automatically unless the caller passes false.
        autoPlay = args.getBoolean("param_is_auto_play", true);
        topicInfo = args.getString("param_video_topic_info");

        pageInfo = new PageInfo();
        // A missing page number gives 0, and initTopicLoader also clamps negative values to 0.
        pageInfo.pageNo = args.getInt("param_video_topic_page_num", 0);

        // Only empty URLs are built, so URLs supplied with the video are kept; without a video id
        // both stay as given.
        if (!TextUtils.isEmpty(videoInfo.videoId)) {
            if (TextUtils.isEmpty(videoInfo.playUrl)) {
                videoInfo.playUrl = UrlBuilder.buildDetailUrl(videoInfo.videoId,
                        videoInfo.postfix, appId);
            }

            if (TextUtils.isEmpty(videoInfo.downloadUrl)) {
                videoInfo.downloadUrl = UrlBuilder.buildPlayUrl(videoInfo.videoId,
                        null, videoInfo.postfix, "1", appId);
            }
        }
    }

    /**
     * Tags both request URLs with a clickfrom query parameter when a click source is known; for
     * example startDetailPage passes "related", so both URLs gain clickfrom=related. Empty URLs
     * are left empty.
     */
    private void appendFromParams() {
        if(!TextUtils.isEmpty(clickFrom) && videoInfo!=null) {
            String detailUrl = videoInfo.playUrl;
            String videoRequestUrl = videoInfo.downloadUrl;
            Logger2.d(TAG, "detailUrl:" + detailUrl + ",videoRequestUrl:" + videoRequestUrl);

            if (!TextUtils.isEmpty(detailUrl)) {
                detailUrl = UrlUtils.appendQueryParam(detailUrl, "clickfrom", clickFrom);
            }

            if (!TextUtils.isEmpty(videoRequestUrl)) {
                videoRequestUrl = UrlUtils.appendQueryParam(videoRequestUrl, "clickfrom", clickFrom);
            }
            Logger2.d(TAG, "newdetailUrl:" + detailUrl + ",newvideoRequestUrl:" + videoRequestUrl);

            videoInfo.playUrl = detailUrl;
            videoInfo.downloadUrl = videoRequestUrl;
        }
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view,savedInstanceState);

        // Starting point of the display time that onAdFailed measures against MIN_DISPLAY_MS.
        startTime = System.currentTimeMillis();

        if (jumpFromHomePage) {
            // Player start and content readiness wait for the transition callbacks.
            showWithSharedElement();
        } else {
            // Without a transition the page is ready at once, so a later detail reply runs
            // refreshAll directly.
            showContent();
            contentReady = true;
            startPlayer();
        }

        if(lifeCycleListener!=null)
        {
            lifeCycleListener.onViewCreated(getContext(),this,view,savedInstanceState);
        }
    }

    /**
     * Registers transition callbacks and starts the transition on the video layout. Cover ready
     * loads the cover image, marks the content ready and starts playback; end-view ready reveals
     * the views; animation end or cancel also applies any detail that arrived early, so both
     * outcomes leave the page complete.
     */
    private void showWithSharedElement() {

        ActivityTransManager.getInstance().setTransListener(new TransitionListener() {
            @Override
            public void onCoverReady(TransItem transItem,
                                 ImageView splitImage) {
                SimpleDraweeView view = (SimpleDraweeView) rootView.findViewById(R.id.adapter_video_iv_cover);
                ImageLoader.setImageUrl(view, transItem.getImageUrl());

                contentReady = true;
                startPlayer();
            }

            @Override
            public void onEndViewReady(TransItem transItem, View endView) {

                showContent();
            }

            @Override
            protected void onAnimationEnd(Animator animation) {

                showContent();
                showPendingDetail();
            }

            @Override
            protected void onAnimationCancel(Animator animation) {

                showContent();
                showPendingDetail();
            }
        }).start(getActivity(), rootView.findViewById(R.id.adapter_video_layout));
    }

    /**
     * Reveals the controller and the list container; both checks let it run before or after the
     * views exist.
     */
    private void showContent() {
        if (videoController != null) {
            videoController.setVisibility(View.VISIBLE);
        }

        if (rootView != null) {
            View listView = rootView.findViewById(R.id.list_container);
            if (listView != null) {
                listView.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Marks the content ready and runs refreshAll once if a detail reply was deferred. It is
     * reached from the transition end or cancel and from showContentTask two seconds after
     * onResume, so details still load when the transition never reports.
     */
    private void showPendingDetail() {

        boolean pending = contentReady;
        contentReady = true;

        if (pendingContentShow) {
            // The flag is cleared before refreshAll so a second caller does not start the loaders
            // again.
            pendingContentShow = false;
            refreshAll();
        }
    }

    @Override
    protected AbsListView createListView() {

        // Builds the whole content here: the page layout is inflated, the base list view is placed
        // in list_container and the player is attached to the controller.
        listView = super.createListView();
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        rootView = (ViewGroup) inflater.inflate(R.layout.fragment_video_pgc_details, null, false);
        bindCommentContainer();

        praiseAnimator = (ImageView) rootView.findViewById(R.id.praise_animator);

        listContainer = (ViewGroup) rootView.findViewById(R.id.list_container);
        listContainer.addView(listView);

        videoController = (VideoController) rootView.findViewById(R.id.adapter_video_layout);
        // playerView already exists because onCreate runs initPlayer before the view is created.
        videoController.setPlayer(playerView);

        // Prevents the video view from being obscured by the sliding back
        addScrollExclude(playerView);
        // This fragment receives onScroll and onScrollStateChanged, which drive comment paging,
        // related load-more and ad insertion.
        listView.setOnScrollListener(this);

        VideoDetailsActivity activity = (VideoDetailsActivity) getActivity();
        // Registered so a touch down clears pending toast callbacks; releaseResources unregisters
        // it.
        activity.addTouchListener(this);

        return listView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater,container,savedInstanceState);
        if(lifeCycleListener!=null)
        {
            // Called after the base class has built the view, so the hook sees the finished
            // hierarchy.
            lifeCycleListener.onCreateView(getContext(),this,inflater,container,savedInstanceState);
        }
        return view;
    }

    @Override
    public void onDestroyView() {
        if(lifeCycleListener!=null)
        {
            lifeCycleListener.onDestroyView(getContext(),this);
        }
        super.onDestroyView();
    }

    private void bindCommentContainer() {
        commentContainer = (LinearLayout) rootView.findViewById(R.id.comment_container);
    }

    @Override
    public void onItemClick(VideoResInfo videoInfo) {
        // isDirty marks the video already playing here (set in the topic reply), so tapping it
        // shows a toast instead of reopening it.
        if(videoInfo.isDirty)
        {
            ToastUtil.showShort(AppContextHolder.getContext(), AppContextHolder.getContext().getString(R.string.detail_list_header_playing_desc));
        }
        else
        {
            startDetailPage(videoInfo);
        }

        // The click is recorded whether or not navigation happened.
        StatHelper.onEventExt(AppContextHolder.getContext(),"scream_click","click","detail_topic","click",videoInfo.videoId,videoInfo.extraInfo);

    }

    /**
     * Stops and resets the current player, then replaces this fragment with a new one for the
     * chosen video. The arguments mirror readArguments' keys, and commitAllowingStateLoss lets the
     * replace run even after the activity state was saved.
     */
    private void startDetailPage(VideoResInfo videoInfo) {
        if(videoInfo==null)
            return;
        uiStyle=STYLE_2;
        playerView.stopPlayVideo();
        playerView.restorePlayerCtrlLayout();
        playerView.resetController(0,false);

        Bundle args = new Bundle();
        args.putBoolean("param_is_jump_from_home_page", false);
        args.putParcelable("param_video_info", videoInfo);
        args.putInt("param_ui_style", uiStyle);
        args.putDouble("param_ui_aspectratio", videoInfo.widthHeightRatio);
        args.putInt("param_video_order", 1);
        args.putString("param_click_from", "related");

        args.putString("param_video_topic_info", videoInfo.extraInfo);
        // The video's rank becomes the new page's topic page number, so its topic strip starts
        // from the page holding this video.
        args.putInt("param_video_topic_page_num", videoInfo.rank);
        getActivity().getSupportFragmentManager().beginTransaction().
                replace(R.id.common_content_layout, newInstance(args)).
                commitAllowingStateLoss();
    }


    @Override
    public void onAutoPlayChanged(boolean isChecked) {
        if(isChecked)
        {
            StatHelper.onEventExt(AppContextHolder.getContext(), "scream_detail", "autoplayon", "detail_topic", "", videoInfo.videoId,currentTopic.topicId);
        }
        else
        {
            StatHelper.onEventExt(AppContextHolder.getContext(), "scream_detail", "autoplayoff", "detail_topic", "", videoInfo.videoId,currentTopic.topicId);
        }
        // The controller's more control follows the autoplay setting shown in the topic header.
        videoController.setMoreVisible(isChecked);
    }

    @Override
    public void onVideoSelected(int position) {
        // Rebuilds the topic query around the current video and topic (empty topic id when none is
        // known), then loads the page matching the selected position; the reply takes the same
        // onResponse path set up in initTopicLoader.
        topicLoader.resetQuery(new RawUrlLoader(UrlUtils.buildTopicDetailUrlWithIds( videoInfo.videoId, currentTopic == null ? "" : currentTopic.topicId, appId)));
        topicLoader.setPageNo(position);
        topicLoader.setLoadState(DataLoader.LOAD_STATE_NORMAL);
        topicLoader.loadData();
    }

    @Override
    public void onTitleClick() {
        // Without a topic id there is nothing to open, so neither navigation nor the stat happens.
        if(currentTopic == null || TextUtils.isEmpty(currentTopic.topicId))
            return;
        VideoNavigator.openTopic(getActivity(), currentTopic.topicId);
        StatHelper.onEventExt(AppContextHolder.getContext(), "scream_theme", "entrance_click", "detail", "", videoInfo.videoId,currentTopic.topicId);
    }

    /**
     * Creates the topic loader on each refreshAll; the first URL combines the video id, the
     * topicInfo argument and appId. Replies are parsed on a TaskExecutor thread and the results
     * are applied on the main thread.
     */
    private void initTopicLoader() {
        topicLoader = new NetDataLoader(new RawUrlLoader(UrlUtils.buildTopicDetailUrlWithIds( videoInfo.videoId, topicInfo, appId))){

            @Override
            public boolean isEmpty() {
                // The loader's empty state follows the header's content rather than any list kept
                // here.
                return detailListHeader.isEmpty();
            }

            @Override
            protected void onError(int e) {


            }

            @Override
            protected void onResponse(final JSONObject jsonObject, int totalPageNum) {
                TaskExecutor.get().execute(new Runnable() {

                    @Override
                    public void run() {
                        // releaseResources sets topicLoader to null, so a reply arriving after
                        // release is dropped here.
                        if(topicLoader == null)
                            return;

                        final PageInfo paseInfo = PageInfo.parse(jsonObject);
                        if(paseInfo == null)
                            return;
                        final CategoryInfo.Topic topic = TopicParser.parseTopic(jsonObject);
                        // Videos are parsed only when a topic was found, tagged with that topic id
                        // and the parsed page number.
                        final List<VideoResInfo> list = topic == null ? null : VideoListParser.parseVideoList(jsonObject, topic.topicId, paseInfo.pageNo);

                        // Marks each entry equal to the playing video as dirty and keeps the last
                        // match; for a batch of 10 with the current video third, index ends at 2.
                        int index = -1;
                        if (null != list) {
                            for(int i = 0; i < list.size(); i++) {
                                VideoResInfo videoResInfo = list.get(i);
                                String id1 = videoResInfo.videoId;
                                String id2 = videoInfo.videoId;
                                if(id1.equals(id2)){
                                    videoResInfo.isDirty = true;
                                    index = i;
                                }
                            }
                        }
                        final int foundIndex = index;

                        // One post carries every field the reply sets, so the UI thread sees them together.
                        MainThreadExecutor.get().execute(new Runnable() {

                            @Override
                            public void run() {
                                // Topic and paging state are applied even when the batch has no
                                // videos.
                                if(topic != null)
                                    currentTopic = topic;
                                if(topicLoader != null) {
                                    pageInfo = paseInfo;
                                    topicLoader.setPageNo(pageInfo.pageNo);
                                }
                                if (null == list || list.size() == 0)
                                    return;
                                if(foundIndex >= 0)
                                    currentVideoIndex = foundIndex;
                                if(detailListHeader == null)
                                    return;
                                // The first batch seeds listPosition with the current video's
                                // index. A later batch whose first rank is below the header's
                                // first rank is an earlier page placed in front, so the position
                                // shifts by its size: listPosition 2 plus a 10-item batch gives
                                // 12.
                                if(detailListHeader.isEmpty())
                                {
                                    listPosition = currentVideoIndex;
                                }

                                else if(list.get(0).rank<detailListHeader.getVideo(0).rank){
                                    listPosition=list.size()+listPosition;
                                }
                                showTopicVideos(list);
                            }
                        });

                    }
                });
            }
        };

        topicLoader.setRetryOnFailure(true);
        topicLoader.setPaged(true);
        // Negative page numbers fall back to page 0 before the first request.
        topicLoader.setPageNo(pageInfo.pageNo >= 0 ? pageInfo.pageNo : 0);
        topicLoader.loadPageWith(1, 10, 1);
    }

    /**
     * Index of the playing video inside the topic header; -1 until topic data arrives, and
     * getNextVideo reads the entry after it.
     */
    private int listPosition=-1;

    /**
     * With topic videos the topic header is shown and the autoplay checkbox is hidden; with none
     * the header is hidden and the checkbox shown, so only one autoplay control is visible at a
     * time.
     */
    private void showTopicVideos(List<VideoResInfo> list){
        if (null != list && list.size() > 0) {
            headerContainer.setVisibility(View.VISIBLE);

            detailListHeader.setHeaderVisible(true);

            autoPlayCheckBox.setVisibility(View.INVISIBLE);
            detailListHeader.setTitle(currentTopic.title);

           // Only the first batch passes listPosition; later batches pass -1.
           if(firstTopicLoad){
                detailListHeader.addVideos(list,listPosition);
                firstTopicLoad=false;
                }

            else{
                detailListHeader.addVideos(list,-1);
               }

            StatHelper.onEventExt(AppContextHolder.getContext(), "scream_theme", "entrance_show", "detail", "", videoInfo.videoId,currentTopic.topicId);

        }
        else{
            detailListHeader.setHeaderVisible(false);
            autoPlayCheckBox.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Builds the header holding the related-list title and the autoplay checkbox, starting from
     * the stored autoplay setting. Changes record a stat and show or hide the controller's more
     * control. The header stays hidden until updateViews sees a parsed video id.
     */
    private void initAutoPlayHeader() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        listHeaderContainer = (ViewGroup) inflater.inflate(R.layout.fragment_video_details_list_header3, null);

        titleLayout = (RelativeLayout) listHeaderContainer.findViewById(R.id.relative_video_tittle_layout);
        autoPlayCheckBox = (CheckBox) listHeaderContainer.findViewById(R.id.auto_play_checkbox);
        autoPlayCheckBox.setChecked(AutoPlaySettings.isAutoPlayEnabled());
        autoPlayCheckBox.setOnCheckedChangeListener(
                new CompoundButton.OnCheckedChangeListener() {
                    @Override
                    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {

                        if(isChecked)
                            StatHelper.onEvent(AppContextHolder.getContext(), "scream_detail", videoInfo.videoId, "autoplayon","detail");
                        else
                            StatHelper.onEvent(AppContextHolder.getContext(), "scream_detail", videoInfo.videoId, "autoplayoff","detail");

                        videoController.setMoreVisible(isChecked);
                    }
                });

        listHeaderContainer.setVisibility(View.GONE);
    }

    /**
     * Builds the topic video strip with this fragment as both item and header listener.
     */
    private void initListHeader() {

        detailListHeader = new DetailListHeader(getActivity());

        detailListHeader.setThemeVideoListener(this);
        detailListHeader.setListener(this);
        detailListHeader.findViewById(R.id.ll_header2).setVisibility(View.GONE);

        // Kept out of the swipe-back gesture, as the player is.
        addScrollExclude( detailListHeader);

    }

    /**
     * Builds the title, description, share and author header. Title and fold icon clicks both
     * reach onClick and toggle the fold; the description starts collapsed and the header stays
     * hidden until details arrive.
     */
    private void initTitleHeader() {
        LayoutInflater inflater = LayoutInflater.from(getActivity());
        headerContainer = (ViewGroup) inflater.inflate(R.layout.fragment_video_details_list_header, null);
        headerContainer.setVisibility(View.GONE);


        bindAuthorViews(headerContainer);

        titleView = (TextView) headerContainer.findViewById(R.id.tv_video_title);
        titleView.setOnClickListener(this);

        descView = (TextView) headerContainer.findViewById(R.id.tv_video_desc);

        shareLayout = (ShareLayout) headerContainer.findViewById(R.id.detail_share_layout);
        shareLayout.setLabel("detail");
        shareLayout.setRefer("layout");

        foldView = (ImageView) headerContainer.findViewById(R.id.iv_video_fold);
        foldView.setOnClickListener(this);

        descLayout = (LinearLayout) headerContainer.findViewById(R.id.tv_video_desc_layout);
        descLayout.setVisibility(View.GONE);

        releaseTimeView = (TextView) headerContainer.findViewById(R.id.tv_video_release_time);
    }

    private void bindAuthorViews(View rootView) {

        // The author row opens the publisher page through onClick.
        View view = rootView.findViewById(R.id.user_layout);
        view.setOnClickListener(this);

        avatarView = (SimpleDraweeView) rootView.findViewById(R.id.user_avatar);
        verifiedView = (ImageView) rootView.findViewById(R.id.imageV);

        authorNameView = (TextView) rootView.findViewById(R.id.user_name);
        authorDescView = (TextView) rootView.findViewById(R.id.user_desc);

        followButton = (Button) rootView.findViewById(R.id.text_focus);
        // 隐藏关注按钮
        followButton.setVisibility(View.GONE);
    }

    /**
     * Gets a player view from PlayerHolder for a fresh unique id. It runs in onCreate and again
     * from startPlayer after releaseResources has cleared the field.
     */
    private void initPlayer() {
        playerView = PlayerHolder.getInstance().
                createPlayerView(getContext(), UniqueIdProvider.getUniqueId());
        playerView.setOnExtraCtrlListener(this);

        if ("push".equals(clickFrom) && !fromOnNewIntent) {
            // 从push首次进入时，默认静音播放
            PlayerView.setGlobalMute(true);
        }
    }

    /**
     * The adapter receives videoInfo, so this must run after readArguments.
     */
    private void initAdapter() {

        listAdapter = new DetailAdapter(this, new DetailTypeSelector());
        listAdapter.setListener(this);
        listAdapter.setCommentCallback(this);
        listAdapter.setVideoInfo(videoInfo);
    }

    /**
     * Asks both ad loaders for one ad early so fetchIncomeAd and insertIncomeAd can take one later
     * without waiting.
     */
    private void loadIncomeAds() {
        IncomeLoader loader = AdLoaderManager.getDetailListLoader();
        if (loader != null) {
            loader.loadAds(1);
        }

        loader = AdLoaderManager.getDetailBigImageLoader();
        if (loader != null) {
            loader.loadAds(1);
        }

    }

    @Override
    protected void showLoading() {
        // Only the refresh layout is shown while loading; list content is revealed by showContent.
        setViewVisible(refreshLayout, true);
    }

    @Override
    protected void setupListView(AbsListView view) {

        // Header order matters: addHeaderView keeps insertion order, and withComments counts these
        // headers to place commentInputPos.
        initTitleHeader();
        initListHeader();
        initAutoPlayHeader();
        ((ListView) listView).addHeaderView(headerContainer);
        ((ListView) listView).addHeaderView(detailListHeader);

        // The optional image ad view is placed between the topic strip and the autoplay header.
        // Its load callback stores the ad count and starts rotation at once when nextDelay is 0,
        // otherwise after nextDelay milliseconds.
        AdViewListener listener = VideoHelper.get().getmDetailimgAd();
        if(listener!=null)
        {
            // The ad view API takes a one-element array, passed here holding an empty string.
            String[] countArray = new String[1];
            countArray[0] = "";
            detailAdView = listener.GetView(getContext(), "",countArray, new IncomeAdLoadListener() {
                @Override
                public boolean OnAdLoadSucess(int count, int nextDelay) {
                    adLoadCount = count;
                    if(nextDelay==0)
                    {
                        mainHandler.post(adRotateTask);
                    }
                    else
                    {
                        mainHandler.postDelayed(adRotateTask, nextDelay);
                    }
                    return false;
                }
            });

            if(detailAdView!=null)
            {
                ((ListView) listView).addHeaderView(detailAdView);
            }
        }

        ((ListView) listView).addHeaderView(listHeaderContainer);

        listView.setAdapter(listAdapter);
        listView.setOnItemClickListener(listAdapter);

    }

    /**
     * Index of the playing video in the latest topic batch; it only seeds listPosition for the
     * first batch.
     */
    private int currentVideoIndex;

    @Override
    protected DataLoader createDataLoader() {
        // Fetches the detail URL with fetch-all query params. A null response is ignored;
        // otherwise the data.videoInfo object is parsed into detailInfo on a background thread and
        // the result is applied on the main thread.
        final NetDataLoader loader = new NetDataLoader(
                new RawUrlLoader(videoInfo.playUrl), QueryParams.createFetchAll()) {

            @Override
            protected void onResponse(final JSONObject response, int totalPageNum) {
                if (response == null) {
                    return;
                }

                // detailInfo is set up again if missing so the background parse has a target.
                if (detailInfo == null) {
                    detailInfo = new VideoResInfo();
                }

                // 解析放到后台线程执行
                BackgroundExecutors.get().execute(new Runnable() {

                    @Override
                    public void run() {
                        final JSONObject data = response.optJSONObject("data");
                        // A reply without a data object is dropped without touching the UI.
                        if (data == null) {
                            return;
                        }

                        final JSONObject videoInfo = data.optJSONObject("videoInfo");
                        final boolean parsed = detailInfo.parse(videoInfo);

                        MainThreadExecutor.get().execute(new Runnable() {

                            @Override
                            public void run() {
                                applyVideoInfo(parsed);
                            }
                        });
                    }
                });
            }


            // On a good parse the request URL is copied back, the header views are bound and
            // refreshAll starts, or waits for the transition when contentReady is false. On a
            // failed parse only the view state and the prev/next buttons are refreshed, using the
            // argument info.
            protected void applyVideoInfo(boolean parsed) {
                if (parsed) {
                    detailInfo.playUrl = videoInfo.playUrl;

                    bindDetailInfo();
                    if (jumpFromHomePage) {
                        if (contentReady) {
                            refreshAll();
                        } else {
                            pendingContentShow = true;
                        }
                    }
                    else
                    {
                        refreshAll();
                    }

                    refreshViewState(false);
                } else {
                    syncVideoInfo(false);
                    refreshViewState(false);
                    updateControllerButtons();
                }
            }

            @Override
            public boolean isEmpty() {
                // The page counts as empty until a parsed video id exists.
                return detailInfo == null || TextUtils.isEmpty(detailInfo.videoId);
            }

            @Override
            protected void onError(int e) {
                // Errors take the same UI path as a failed parse.
                syncVideoInfo(false);
                refreshViewState(false);
                updateControllerButtons();
                // 仅用于统计过滤500008 (设备无网络不提示)
                if (NetworkStatus.isNetworkConnected(true) && e != -500008) {
                    StatHelper.onEventExt(appContext,
                            "scream_error", "detail_error1", String.valueOf(e));
                    StatLogger.report(
                            "videodetail",
                            "onFailure vid:"
                                    + (videoInfo == null ? "" : videoInfo.videoId) + "  e:"
                                    + e);
                }
            }
        };

        // Failed detail requests are retried by the loader.
        loader.setRetryOnFailure(true);

        return loader;
    }

    /**
     * syncVideoInfo runs first so the history stack and videoInfo are current before the prev/next
     * buttons are computed. Each call creates new topic, related and comment loaders, which is why
     * callers guard against running it twice.
     */
    private void refreshAll() {

        syncVideoInfo(true);
        updateControllerButtons();
        initTopicLoader();
        loadRelatedVideos();
        loadComments();
    }

    @Override
    public void onPause() {
        if (videoController != null) {
            // Playback pauses with the page, and the delayed content task is cancelled so it
            // cannot run while paused; onResume posts it again.
            videoController.pausePlayback();
        }

        mainHandler.removeCallbacks(showContentTask);

        if(lifeCycleListener!=null)
        {
            lifeCycleListener.onPause(getContext(),this);
        }

        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();

        if (videoController != null) {
            videoController.onWindowResume();
        }
        // Author info is retried on each resume; loadAuthorInfo returns early while a request is
        // in flight.
        loadAuthorInfo();

        // Fallback: two seconds after resume the content is revealed and any deferred details are
        // applied, even if the transition never ended.
        mainHandler.postDelayed(showContentTask, 2000L);
        if(lifeCycleListener!=null)
        {
            lifeCycleListener.onResume(getContext(),this);
        }
    }

    @Override
    public void onStop() {
        super.onStop();

        if(lifeCycleListener!=null)
        {
            lifeCycleListener.onStop(getContext(),this);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        if(lifeCycleListener!=null)
        {
            lifeCycleListener.onStart(getContext(),this);
        }
    }

    /**
     * Shared by onResume's delayed post and cancelled in onPause and releaseResources.
     */
    private Runnable showContentTask = new Runnable() {

        @Override
        public void run() {

            showContent();
            showPendingDetail();
        }
    };

    private Runnable refreshRelatedTask = new Runnable() {

        @Override
        public void run() {

            // The adapter is null after releaseResources, so a late post does nothing.
            if (listAdapter != null) {
                listAdapter.setItems(withComments(relatedList));
            }
        }
    };

    private Runnable adWaitTask = new Runnable() {

        @Override
        public void run() {
            // Polls the list ad loader; while no ad item is available it reposts itself every 100
            // ms. releaseResources clears the handler, which ends the polling.
            IncomeLoader loader = AdLoaderManager.getDetailListLoader();
            IncomeData data = loader != null ? loader.getAdItem(true) : null;
            if (data == null) {
                mainHandler.postDelayed(this, 100);
                return;
            }

            if (relatedList != null) {
                // The ad goes to the head of the related list, matching the slot hasRelatedData
                // fills when an ad is ready.
                relatedList.add(0, data);
                mainHandler.post(refreshRelatedTask);
            }
        }
    };

    // 轮播详情页图片广告，加载到多条时定时切换
    private Runnable adRotateTask = new Runnable() {

        @Override
        public void run() {
            AdViewListener listener = VideoHelper.get().getmDetailimgAd();
            if (listener != null) {
                listener.playNextAd();
            }

            // Rotation continues only with more than one ad. The delay is the interval of ad space
            // 3, or 10000 ms when that config is missing or its interval is not positive.
            if (adLoadCount > 1) {
                AdSpaceConfig adSpace = VideoHelper.get().getSetting().getAdSpace(3);
                int delay = adSpace != null && adSpace.getInterval() > 0 ? adSpace.getInterval() : 10000;
                mainHandler.postDelayed(this, delay);
            }
        }
    };

    // The page's list: related videos, then the loaded comments (or the no-comment row).
    private List<DataItem> withComments(List<DataItem> related) {
        // A copy is built so appending comments never changes relatedList.
        List<DataItem> items = new ArrayList<DataItem>(related);
        if (commentEnabled && commentLoader != null) {
            // Comments begin after all header views and related items; with 4 headers and 12
            // related items the first comment row is position 16.
            commentInputPos = ((ListView) listView).getHeaderViewsCount() + items.size();
            if (commentsBean.comments.isEmpty()) {
                // An UnknownItemBean stands in for the comment area while no comments are loaded.
                items.add(new UnknownItemBean());
            } else {
                items.addAll(commentsBean.comments);
            }
        }
        return items;
    }

    private void updateViews() {
        // 自己维护摘要信息
        if (detailInfo != null && !TextUtils.isEmpty(detailInfo.videoId)) {
            headerContainer.setVisibility(View.VISIBLE);

            listHeaderContainer.setVisibility(View.VISIBLE);

        }

        // hasRelatedData may also put an ad at index 0 before the list is rebuilt below.
        if (hasRelatedData()) {
            titleLayout.setVisibility(View.VISIBLE);

            if (listAdapter != null) {
                listAdapter.setSource(detailInfo.wapUrl);
                videoController.setWapUrl(detailInfo.wapUrl);
                videoController.setVideoId(detailInfo.videoId);
                videoController.setTitle(detailInfo.title);

                listAdapter.setItems(withComments(relatedList));
            }

            if (listView != null && scrollToTopPending) {
                scrollToTopPending = false;

                // Posted so the scroll runs after the list has taken the new adapter items.
                listView.post(new Runnable() {

                    @Override
                    public void run() {
                        if (listView != null) {
                            listView.smoothScrollToPositionFromTop(0, 0, SCROLL_DURATION_MS);
                        }
                    }
                });
            }

            // Both comment-jump flags are cleared once the list and comment position exist.
            if ((listView != null && commentInputPos > 0)
                    && (pendingCommentScroll || scrollToComment)) {

                scrollToComment = false;
                pendingCommentScroll = false;

            }
        } else {
            // 隐藏分隔标题
            titleLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Read from VideoSetting in onCreate; it switches onScroll between comment paging and related
     * paging with ad insertion.
     */
    private boolean commentEnabled = false;

    /**
     * Returns true exactly when relatedList is non-empty. As a side effect it puts a ready ad at
     * index 0 when the head is not already an ad, or starts adWaitTask through fetchIncomeAd.
     */
    private boolean hasRelatedData() {

        if(relatedList==null || relatedList.isEmpty())
        {
            return false;
        }

        if (!(relatedList.get(0) instanceof IncomeData)) {
            IncomeData incomeData = fetchIncomeAd();
            if (incomeData != null) {
                relatedList.add(0, incomeData);
            }
        }

        if (!commentEnabled) {
            return true;
        }

        return true;
    }

    /**
     * Returns an ad that is ready now, or null. When the loader has none, adWaitTask is restarted;
     * removing it first keeps a single polling chain.
     */
    private IncomeData fetchIncomeAd() {
        IncomeLoader loader = AdLoaderManager.getDetailListLoader();
        if(loader == null) {
            return null;
        }

        IncomeData data = loader.getAdItem(true);
        if(data != null) {
            return data;
        }

        // AD is not ready now, we will wait until it is loaded.
        mainHandler.removeCallbacks(adWaitTask);
        mainHandler.post(adWaitTask);


        return null;
    }

    @Override
    protected void releaseResources() {

        // clear handler
        mainHandler.removeCallbacksAndMessages(null);
        delayHandler.removeCallbacksAndMessages(null);

        // stop praise animation
        Drawable praiseDrawable = praiseAnimator.getDrawable();
        if (praiseDrawable != null && praiseDrawable instanceof AnimationDrawable) {
            AnimationDrawable praiseAnimation = (AnimationDrawable) praiseDrawable;
            if (praiseAnimation.isRunning()) {
                praiseAnimation.stop();
            }
        }

        // cancel all loaders and pending requests
        if (dataLoader != null) {
            dataLoader.cancel();
            dataLoader = null;
        }

        if(relatedLoader != null) {
            relatedLoader.cancel();
            relatedLoader = null;
        }

        if (topicLoader != null) {
            topicLoader.cancel();
            topicLoader = null;
        }

        if (commentLoader != null) {
            commentLoader.cancel();
            commentLoader = null;
        }

        // Cancels requests tagged with this fragment's hashCode, the tag loadAuthorInfo uses.
        HttpClient.cancelRequests(hashCode());

        // release listener
        if(listAdapter != null) {
            listAdapter.setListener(null);
        }

        listAdapter = null;

        // release some view and listener
        relatedList = null;

        listContainer = null;

        // The controller is paused and detached from this fragment before its cache is cleared.
        if (videoController != null) {
            videoController.pausePlayback();
            videoController.setCallBack(null);
            videoController.clearCache();
        }

        // The static current controller is paused and cleared as well.
        if (VideoController.currentInstance != null) {
            VideoController.currentInstance.pausePlayback();
            VideoController.currentInstance = null;
        }

        // Player listeners are removed and it is taken out of the swipe-back exclude list before
        // the reference is dropped; startPlayer recreates it if needed.
        if(playerView != null) {
            playerView.setOnPlayListener(null);
            playerView.setOnExtraCtrlListener(null);
            playerView.disableOrientation();
            playerView.restorePlayerCtrlLayout();
            removeScrollExclude(playerView);
            playerView = null;
        }

        if (detailListHeader != null) {
            detailListHeader.setListener(null);

            detailListHeader.setThemeVideoListener(null);
            removeScrollExclude(detailListHeader);
            detailListHeader = null;
        }


        if (mainHandler != null) {
            mainHandler.removeCallbacks(showContentTask);
        }

        if (showContentTask != null) {
            showContentTask = null;
        }

        if (autoPlayCheckBox != null) {
            autoPlayCheckBox.setOnCheckedChangeListener(null);
            autoPlayCheckBox = null;
        }

        // remove ad view
        if(listView != null) {
            listView.setOnScrollListener(null);

            if(detailAdView != null) {
                ((ListView)listView).removeHeaderView(detailAdView);
                detailAdView = null;
            }

            AdViewListener listener = VideoHelper.get().getmDetailimgAd();
            if(listener != null) {
                listener.ReleaseView();
            }
        }

        clearPendingCallbacks();

        // Unregisters the touch and back-press listeners that onCreate and createListView
        // installed.
        FragmentActivity activity = getActivity();
        if (activity instanceof VideoDetailsActivity) {
            VideoDetailsActivity ac = (VideoDetailsActivity) activity;
            ac.removeTouchListener(this);
            ac.setBackPressListener(null);
        }
    }

    @Override
    public void onDestroy() {
        if(lifeCycleListener!=null)
        {
            lifeCycleListener.onDestroy(getContext(),this);
        }
        // After the base class, requests tagged with this fragment object are cancelled and the
        // transition state of the activity is cleared.
        super.onDestroy();

        HttpClient.cancelRequests(this);
        ActivityTransManager.clear(getActivity());
    }

    @Override
    public boolean canHideExtra() {
        return false;
    }

    @Override
    protected ViewGroup createContentView() {
        // rootView was built in createListView.
        return rootView;
    }

    @Override
    protected View getFragmentRoot() {
        return listContainer;
    }

    @Override
    protected View getListView() {
        return listView;
    }

    @Override
    protected String getPageId() {
        return "DC_detail";
    }

    @Override
    protected boolean isViewPagerChild() {
        return false;
    }

    private void bindDetailInfo() {

        // Without a title, the author name followed by a fixed suffix is shown.
        if(!TextUtils.isEmpty(detailInfo.title)){
            titleView.setText(detailInfo.title);
        } else{
            titleView.setText(detailInfo.author.authorName + "的精彩视频");
        }

        // 设置列表摘要
        descView.setText(String.format(appContext.getResources().getString(R.string.video_list_item_play_count_format), NumberFormatUtils.formatCount(MaxValueCache.getInstance().updateMax(detailInfo.videoId, detailInfo.playCount), "%1$d万", "%1$s亿")));
        // videoTime is multiplied by 1000 before formatting, so formatTime receives milliseconds.
        releaseTimeView.setText(NumberFormatUtils.formatTime(detailInfo.videoTime * 1000L) + "  发布");

        // 设置分享内容
        shareLayout.setShareData(ShareHelper.ShareType.SHARE_VIDEO, detailInfo);

        bindAuthorInfo();
    }

    private void bindAuthorInfo() {
        // Author views are bound in setupListView; before that there is nothing to fill.
        if (avatarView == null) {
            return;
        }

        ImageLoader.setImageUrl(avatarView, detailInfo.author.avatarUrl);

        // 认证作者显示认证标识
        if (detailInfo.author.verified == 1) {
            verifiedView.setVisibility(View.VISIBLE);
        } else {
            verifiedView.setVisibility(View.GONE);
        }

        authorNameView.setText(detailInfo.author.authorName);
        authorDescView.setText(detailInfo.author.description);

        onDetailBound();
    }

    private void onDetailBound() {
    }

    /**
     * Requests related videos for the parsed video, passing the click ids taken from
     * RelatedIdsHelper. Replies are parsed on a background thread with a referer suffix and merged
     * on the main thread.
     */
    private void loadRelatedVideos() {
        relatedLoader = new NetDataLoader(
                new EmptyPathLoader(UrlBuilder.buildRelateUrl(detailInfo.videoId, "0",
                        detailInfo.postfix, RelatedIdsHelper.takePlayClickIds(), appId))) {

            @Override
            public boolean isEmpty() {
                return relatedList == null || relatedList.isEmpty();
            }

            @Override
            protected void onResponse(final JSONObject response, final int totalPageNum) {

                // 解析放到后台线程执行
                BackgroundExecutors.get().execute(new Runnable() {

                    @Override
                    public void run() {

                        final List<VideoResInfo> items = VideoListParser.parseVideoList(response, "&referer=relate");
                        MainThreadExecutor.get().execute(new Runnable() {

                            @Override
                            public void run() {

                                if (items != null && items.size() > 0) {
                                    RelatedIdsHelper.resetPlayExpose(items);
                                    if (relatedList == null) {
                                        relatedList = new ArrayList<DataItem>();
                                    }

                                    // A reply marked 1 is the first page: up to 10 items are shown
                                    // and the rest wait in pendingRelatedList, so 20 items give 10
                                    // shown and 10 held. A reply marked 2 is load-more and goes
                                    // through appendToRelated.
                                    if (totalPageNum == 1) {
                                        // 分页
                                        if (items.size() > 10) {
                                            relatedList.addAll(items.subList(0, 10));
                                            pendingRelatedList.addAll(items.subList(10, items.size()));
                                        } else {
                                            relatedList.addAll(items);
                                        }
                                    } else if (totalPageNum == 2) {
                                        // load more
                                        appendToRelated(items);
                                    }

                                    // A controller waiting for the next video is answered once and
                                    // then cleared.
                                    if (pendingInfoCallback != null) {
                                        pendingInfoCallback.onInfoReady(getNextVideo());
                                        pendingInfoCallback = null;
                                    }
                                } else if (items != null && items.size() == 0
                                        && totalPageNum == 2) {
                                    appendToRelated(items);
                                }

                                // The list, loader state and prev/next buttons are refreshed after
                                // each reply, empty ones included.
                                updateViews();
                                applyViewState(false, relatedLoader);
                                updateControllerButtons();
                            }

                            // Keeps one batch in reserve: with 10 held and 8 new, the 10 join the
                            // list and the 8 are held; with none held, new items go straight in.
                            private void appendToRelated(final List<VideoResInfo> items) {
                                if(pendingRelatedList.size() > 0) {
                                    relatedList.addAll(pendingRelatedList);
                                    pendingRelatedList.clear();
                                    pendingRelatedList.addAll(items);
                                } else {
                                    relatedList.addAll(items);
                                }
                            }
                        });
                    }
                });
            }

            @Override
            protected void onError(int e) {
                applyViewState(false, relatedLoader);
                updateControllerButtons();
                // 仅用于统计过滤500008 (设备无网络不提示)
                if (NetworkStatus.isNetworkConnected(true) && e != -500008) {
                    StatHelper.onEventExt(appContext,
                            "scream_error", "detail_error2", String.valueOf(e));
                    StatLogger.report(
                            "videorelated",
                            "onFailure vid:"
                                    + (videoInfo == null ? "" : videoInfo.videoId) + "  e:"
                                    + e);
                }
            }
        };

        relatedLoader.setRetryOnFailure(true);
        relatedLoader.setPaged(true);
        relatedLoader.loadPageWith(2, 20, 1);
    }

    private void loadComments() {
        // Nothing loads while comments are disabled.
        if (!commentEnabled) {
            return;
        }
        commentUrl = detailInfo.wapUrl;
        // The cursor is the last loaded comment's postDate, or "0" for the first page.
        String parameter = "0";
        if (commentsBean.comments.size() > 0) {
            parameter = commentsBean.comments.get(commentsBean.comments.size() - 1).postDate;
        }
        commentsBean.setUrl(detailInfo.wapUrl);

        // A new loader is created on each call; commentUrl is kept so onScroll can page with the
        // same address.
        commentLoader = new NetDataLoader(
                new CommentListLoader(detailInfo.wapUrl, 1, parameter, "")) {

            @Override
            public boolean isEmpty() {
                return commentsBean.comments.isEmpty();
            }

            @Override
            protected void onResponse(final JSONObject response, int totalPageNum) {

                // The state is set to loading while parsing, so onScroll does not request another
                // page meanwhile.
                setLoadState(LOAD_STATE_LOADING);
                BackgroundExecutors.get().execute(new Runnable() {

                    @Override
                    public void run() {

                        final CommentsDecodeBean decode = new CommentsDecodeBean();
                        decode.setUrl(commentUrl);
                        decode.parseComments(response);
                        MainThreadExecutor.get().execute(new Runnable() {

                            @Override
                            public void run() {

                                // A fresh bean is merged in: totals and paging are replaced,
                                // comments are appended. A next value of 0 marks the end,
                                // otherwise onScroll may request the next page.
                                if (decode != null && decode.comments != null) {
                                    commentsBean.total = decode.total;
                                    commentsBean.next = decode.next;
                                    commentsBean.pages = decode.pages;
                                    commentsBean.comments.addAll(decode.comments);

                                    if (commentsBean.next == 0) {
                                        // 加载结束
                                        setLoadState(LOAD_STATE_FINISHED);
                                    } else {
                                        setLoadState(LOAD_STATE_NORMAL);
                                    }
                                    if (decode.comments.isEmpty()) {
                                        StatHelper.onEvent(appContext, "scream_commment", "listempty");
                                    }
                                }

                                updateViews();
                            }
                        });
                    }
                });
            }

            @Override
            protected void onError(int e) {
                StatHelper.onEventExt(appContext,
                        "scream_error", "detail_error3", String.valueOf(e));
            }
        };

        commentLoader.loadData();
    }

    /**
     * Opens the chosen video like startDetailPage, but passes position as the new video's order.
     * onPlayStateChanged passes its state here, so a previous-video jump gets order -1 and is not
     * pushed onto the history stack, while next gets 1 and is.
     */
    @Override
    public void onItemSelected(VideoResInfo videoInfo, int position) {
        if(videoInfo==null)
            return;
        uiStyle=STYLE_2;
        playerView.stopPlayVideo();
        playerView.restorePlayerCtrlLayout();
        playerView.resetController(0,false);

        Bundle args = new Bundle();
        args.putBoolean("param_is_jump_from_home_page", false);
        args.putParcelable("param_video_info", videoInfo);
        args.putInt("param_ui_style", uiStyle);
        args.putDouble("param_ui_aspectratio", videoInfo.widthHeightRatio);
        args.putInt("param_video_order", position);
        args.putString("param_click_from", "related");


        /*
        * 添加主题栏目信息
         */
        args.putString("param_video_topic_info", videoInfo.extraInfo);
        args.putInt("param_video_topic_page_num", videoInfo.rank);
        getActivity().getSupportFragmentManager().beginTransaction().
                replace(R.id.common_content_layout, newInstance(args)).
                commitAllowingStateLoss();

        StatHelper.onEvent(appContext, "scream_click", videoInfo.videoId, "click", "detail");
    }

    @Override
    public void loadMoreRelated() {
        // Ignored before loadRelatedVideos or after release.
        if (relatedLoader == null) {
            return;
        }

        relatedLoader.loadWithDefaults(2);
        StatHelper.onEvent(appContext, "scream_load", "load_4");
    }

    @Override
    public void openSubComments(String url, CommentsDecodeBean.Comment comment, boolean isHotComment) {
        // A non-empty URL hides the list and shows the sub-comment fragment in
        // comment_list_container; an empty URL closes that panel and shows the list again.
        if (!TextUtils.isEmpty(url)) {
            listView.setVisibility(View.INVISIBLE);
            subCommentFragment = CommentSubListFragment.newInstanceWithVideo(url, comment, isHotComment, videoInfo);
            subCommentFragment.setScrollListener(this);
            getActivity().getSupportFragmentManager().beginTransaction()
                    .replace(R.id.comment_list_container, subCommentFragment).commit();
            commentContainer.setVisibility(View.VISIBLE);
            StatHelper.onEvent(appContext, "scream_commment", "commentdetail");
        } else {
            commentContainer.setVisibility(View.INVISIBLE);
            listView.setVisibility(View.VISIBLE);
        }

    }

    @Override
    public void onScroll(final AbsListView view, final int firstVisibleItem,
                         final int visibleItemCount, final int totalItemCount) {

        Logger2.d(TAG,"firstVisibleItem:" + firstVisibleItem +",visibleItemCount:"+visibleItemCount +",totalItemCount:"+totalItemCount+",mCommentInputPos:"+commentInputPos);

        // With comments enabled, scrolling tracks whether the comment start is on screen and pages
        // comments; otherwise it pages related videos.
        if (commentEnabled) {
            // 判断单独页面的评论框是否可见，用来控制播放
            if (commentInputPos >= firstVisibleItem
                    && commentInputPos <= firstVisibleItem + visibleItemCount) {
                commentInputVisible = true;
            } else {
                commentInputVisible = false;
            }

            // 是否到达底部,是否加载更多
            if (commentLoader != null
                    && commentLoader.getLoadState() == DataLoader.LOAD_STATE_NORMAL
                    && firstVisibleItem + visibleItemCount >= totalItemCount
                    && commentLoader.getLoadState() != DataLoader.LOAD_STATE_LOADING) {

                String parameter = "0";
                if (commentsBean.comments.size() > 0) {
                    parameter = commentsBean.comments.get(commentsBean.comments.size() - 1).postDate;
                }
                commentLoader.resetQuery(new CommentListLoader(commentUrl,
                        1, parameter, ""));
                commentLoader.loadWithDefaults(2);
            }
        } else {

            // Positions are stored for onScrollStateChanged's ad insertion.
            this.firstVisibleItem = firstVisibleItem;
            this.visibleItemCount = visibleItemCount;
            this.totalItemCount = totalItemCount;
            updateScrollDirection(view, firstVisibleItem);

            int scrollDirectionNow = getScrollDirection();

            // A zero reading keeps the last known direction, so a pause mid-scroll does not lose
            // it.
            if (scrollDirectionNow != 0) {
                scrollDirection = scrollDirectionNow;
            }

            if (firstVisibleItem <= 0 || visibleItemCount <= 0 || totalItemCount <= 0)
                return;

            // Load-more starts within two items of the end: first 12 with 7 visible and 20 total
            // gives 20 < 21.
            if (firstVisibleItem + visibleItemCount > 0 && totalItemCount < (firstVisibleItem + visibleItemCount)
                    + 2) {
                loadMoreRelated();
            }
        }
    }

    private int scrollDirection;
    private boolean commentInputVisible;

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        if(listAdapter != null) {
            listAdapter.onScrollStateChanged(scrollState);
        }

        if(videoController != null) {
            videoController.updateControlsVisibility(scrollState);
        }

        // Any scroll state change cancels a pending watch-later toast.
        clearPendingCallbacks();


        // At idle, without comments and with income enabled, one ad insertion is tried per new
        // first-visible position; lastAdScrollPos stops repeat attempts at the same spot.
        if(!commentEnabled && scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE
                && VideoHelper.get().getSetting().incomeEable && lastAdScrollPos != firstVisibleItem) {

            maybeInsertIncomeAd(view, firstVisibleItem, visibleItemCount, totalItemCount);
            lastAdScrollPos = firstVisibleItem;
        }
    }

    protected int firstVisibleItem = -1;
    private int lastAdScrollPos = -1;
    protected int visibleItemCount;
    protected int totalItemCount = 0;
    private Context appContext = AppContextHolder.getContext();

    /**
     *  Insert an income ad when the page is scrolled to idle state.
     *  There only one ad will be inserted near the visible area.
     */
    private void maybeInsertIncomeAd(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // No visible items, no total or no related items means no ad.
        if(visibleItemCount == 0 || totalItemCount == 0 || relatedList.size() == 0) {
            return;
        }

        // Spacing comes from ad space 4's videos-per-ad value, defaulting to 4 when the setting or
        // config is missing.
        int adPixelInterval = 0;
        VideoSetting s = VideoHelper.get().getSetting();
        if(s != null) {
            AdSpaceConfig config = s.getAdSpace(4);
            adPixelInterval = (config != null) ? config.getVideosPerAd() : 4;
        } else {
            adPixelInterval = 4;
        }

        // The spacing is capped at the visible count: 3 visible items with spacing 4 gives 3.
        int adIntervalItemCount = visibleItemCount > adPixelInterval ? adPixelInterval : visibleItemCount;
        int insertPos = -1;
        // Scrolling down targets the slot one spacing past the first visible item; scrolling up
        // targets the slot just above it; no direction means no insert.
        if (scrollDirection == -1) {
            // Scrolling down, try to find first ad index from visible area tail.
            insertPos = firstVisibleItem + adIntervalItemCount;
        } else if (scrollDirection == 1) {
            // Scrolling up, try to find reverse ad index from visible area head.
            insertPos = firstVisibleItem - 1;
        } else {
            return;
        }

        // The target must be a valid index of relatedList.
        if(insertPos < 0 || insertPos >= relatedList.size()) {
            return;
        }

        if(relatedList.get(insertPos) instanceof IncomeData) {
            // 当前插入点已有广告
            return;
        }

        // Check income ad in the near visible area, if no ad inside, insert a new.
        if(scrollDirection == -1) {
            // Downward check covers the spacing window ending at the target, never below index 1:
            // target 9 with spacing 4 checks 5 to 8.
            int startIdx = insertPos - adPixelInterval;
            if(startIdx < 1) startIdx = 1;

            int endIdx = insertPos + 1;
            if(endIdx > relatedList.size()) endIdx = relatedList.size();

            for(int i = startIdx; i < endIdx; i++) {
                if(i != insertPos) {
                    if(relatedList.get(i) instanceof IncomeData) {
                        return;
                    }
                }
            }
        } else if(scrollDirection == 1) {
            // Upward check starts one before the target and runs a spacing ahead: target 5 with
            // spacing 4 checks 4 and 6 to 8.
            int endIdx = insertPos + adPixelInterval;
            if(endIdx > relatedList.size()) endIdx = relatedList.size();

            int startIdx = insertPos - 1;
            if(startIdx < 0) startIdx = 0;

            for(int i = startIdx; i < endIdx; i++) {
                if(i != insertPos) {
                    if(relatedList.get(i) instanceof IncomeData) {
                        return;
                    }
                }
            }
        } else {
            return;
        }

        insertIncomeAd(relatedList, insertPos);
    }


    /**
     * Insert an income ad into ad list.
     */
    private void insertIncomeAd(List<DataItem> dataList, int insertPos) {
        // insertPos may equal the size, which appends.
        if(dataList == null || insertPos < 0 || insertPos > dataList.size()) {
            return;
        }

        IncomeLoader loader = AdLoaderManager.getDetailListLoader();
        if (loader != null) {
            // Nothing changes when the loader has no ad ready.
            IncomeData adItem = loader.getAdItem(true);
            if (adItem != null) {
                dataList.add(insertPos, adItem);
                listAdapter.setItems(withComments(dataList));
            }
        }
    }


    /**
     * Copies the parsed fields into the argument object the controller is bound to; a false
     * argument changes nothing.
     */
    private void syncVideoInfo(boolean parsed) {

        if (parsed) {
            videoInfo.downloadUrl = detailInfo.downloadUrl;
            videoInfo.videoId = detailInfo.videoId;
            videoInfo.coverUrl = detailInfo.coverUrl;
            videoInfo.title = detailInfo.title;
            videoInfo.duration = detailInfo.duration;
            videoInfo.author.authorName = detailInfo.author.authorName;

            // 只有主视频才放进去
            if (videoOrder == 1) {
                VideoHistoryStack.push(videoInfo);
            }
        }
    }

    /**
     * Recreates the player if it was released, binds the current video to the controller, then
     * plays from videoPos or leaves the controls idle.
     */
    private void startPlayer() {
        if (playerView == null) {
            initPlayer();
        }

        videoController.setUiStyle(uiStyle);
        videoController.bind(-1,
                videoInfo, playerView, this);
        if (autoPlay) {
            videoController.playWithPosition(videoPos);
        } else {
            videoController.hideIdleCtrl();
        }
    }

    @Override
    public void onShow(DialogInterface dialog) {
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The author row opens the publisher page by channel id; title and fold icon share the
        // fold toggle, the follow button is ignored, and other ids go to the base class.
        if (id == R.id.user_layout) {
            VideoNavigator.openMediaPublisher(getActivity(), detailInfo.author.channelId);
            StatHelper.onEvent(appContext, "scream_detail", detailInfo.videoId, "clickauthor", "detail");
        } else if (id == R.id.iv_video_fold || id == R.id.tv_video_title) {
            toggleTitleFold();
        } else if (id == R.id.text_focus) {
        } else {
            super.onClick(v);
        }
    }

    private void toggleTitleFold() {
        // Collapsed means description hidden and a three-line title; expanded shows the
        // description and allows up to 99 lines.
        if (descLayout.getVisibility() == View.VISIBLE) {
            descLayout.setVisibility(View.GONE);
            titleView.setMaxLines(3);
            foldView.setImageResource(R.drawable.video_title_fold);
        } else {
            descLayout.setVisibility(View.VISIBLE);
            titleView.setMaxLines(99);
            foldView.setImageResource(R.drawable.video_title_unfold);
        }
    }

    @Override
    protected void retry() {
        // Retry reloads only the related list.
        if (relatedLoader != null) {
            relatedLoader.loadData();
        }
    }

    @Override
    public void onPlayerStart() {

    }

    @Override
    public void onPlayRequest() {

    }

    @Override
    public void onPlayInfo(VideoResInfo info, int previousState) {
        // Each new play info re-arms the progress threshold for that video.
        halfPlayPending = true;
    }

    @Override
    public void onComplete2() {

    }

    private boolean halfPlayPending = true;

    private void onVideoHalfPlayed() {
    }

    @Override
    public void onProgressChange(int duration, int position) {

        // The threshold is 80% of duration: a 200000 ms video crosses it after 160000 ms.
        if (halfPlayPending && position > duration * 0.8) {
            halfPlayPending = false;
            onVideoHalfPlayed();
        }

        // position is converted to seconds before being compared with tsRpPlay, and the id check
        // records each video once.
        if (videoInfo.tsRpPlay > 0 && position / 1000 > videoInfo.tsRpPlay && !TextUtils.equals(lastReportedVideoId,videoInfo.videoId)) {
            lastReportedVideoId=videoInfo.videoId;
        }
    }


    @Override
    public void onPlayStateChanged(int newState) {
        // State -1 opens the popped history entry and state 1 opens the next video; when neither
        // exists a toast says so.
        if (newState == -1) {
            VideoResInfo previousVideo = VideoHistoryStack.pop();
            if (previousVideo != null) {
                onItemSelected(previousVideo, newState);
            } else {
                ToastUtil.showShort(appContext,
                        appContext.getResources().getString(R.string.detail_no_pre));
            }
        } else if (newState == 1) {
            VideoResInfo nextVideo = getNextVideo();
            if (nextVideo != null) {
                onItemSelected(nextVideo, newState);
                if(!TextUtils.isEmpty(nextVideo.extraInfo))
                {
                    StatHelper.onEventExt(AppContextHolder.getContext(), "scream_click", "click", "detail_topic", "auto",nextVideo.videoId,nextVideo.extraInfo);
                }
            } else {
                ToastUtil.showShort(appContext,
                        appContext.getResources().getString(R.string.detail_no_next));
            }
        }
    }

    @Override
    public void onAdFailed(final VideoResInfo info) {

        if (info == null) {
            return;
        }

        // The finish waits until MIN_DISPLAY_MS has passed since onViewCreated: 400 ms displayed
        // gives a 1100 ms delay, and 2000 ms displayed posts at once.
        long displayTime = System.currentTimeMillis() - startTime;
        long delayTime = MIN_DISPLAY_MS - displayTime;
        final Runnable task = new Runnable() {
            @Override
            public void run() {
                Activity activity = getActivity();
                Intent intent = new Intent();
                intent.putExtra(OFFLINE_VIDEO_RES_INFO, info);
                activity.setResult(Activity.RESULT_OK, intent);
                activity.finish();
            }
        };

        if (delayTime <= 0) {
            mainHandler.post(task);
        } else {
            mainHandler.postDelayed(task, delayTime);
        }

        StatHelper.onEvent(getActivity(), "scream_error", info.videoId, "getlost", "detail");
    }

    @Override
    public boolean isPlayerBusy() {
        // While the comment area is on screen the method reports false; otherwise it returns the
        // autoplay setting.
        if (commentInputVisible) {
            // 评论框可见时不自动播放
            return false;
        }
        return AutoPlaySettings.isAutoPlayEnabled();
    }

    @Override
    public VideoResInfo loadNextInfo(VideoController.InfoReadyCallback callback) {
        // Returns the next video at once when known; otherwise the callback is stored and answered
        // from the related reply, replacing any earlier one.
        VideoResInfo nextItem = getNextVideo();

        if (nextItem == null) {
            pendingInfoCallback = callback;
        } else {
            return  nextItem;
        }
        return  null;
    }

    private void updateControllerButtons() {
        // Previous depends on the history stack and next on getNextVideo, so both must be current
        // before these calls.
        boolean prepAvailable = VideoHistoryStack.hasPrevious();

        boolean nextAvailable = getNextVideo() != null;

        videoController.setPrePlayEnabled(prepAvailable);
        videoController.setNextPlayEnabled(nextAvailable);
    }

    // 请求下一页是异步数据，如果这里下一页还没有缓存，就缓存起来，等下一页数据加到队列的时候，再回调
    private VideoController.InfoReadyCallback pendingInfoCallback;

    /**
     * Prefers the video after listPosition in the topic strip. When the strip is empty or the
     * position is its last entry (size 10, position 9), it falls back to the first VideoResInfo in
     * relatedList, skipping ads.
     */
    private VideoResInfo getNextVideo() {
        if(detailListHeader==null)
            return null;
        if(detailListHeader.isEmpty() || listPosition>=detailListHeader.getDataSize()-1)
        {
            if(relatedList == null) {
                return null;
            }

            if(relatedList.isEmpty()){
                return null;
            }

            for (int i = 0; i < relatedList.size(); i++) {
                DataItem item = relatedList.get(i);
                if (item instanceof VideoResInfo) {
                    return (VideoResInfo) item;
                }
            }
            return null;
        }

        return detailListHeader.getVideo(listPosition+1);
    }

    protected void addScrollExclude(View view) {
        if (view == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        // Only swipe-back activities keep an exclude list; other hosts are left alone.
        if (activity instanceof ScrollbackBaseActivity) {
            ScrollbackBaseActivity back = (ScrollbackBaseActivity) activity;
            if (back != null) {
                back.addScrollBackExcludeView(view);
            }
        }

    }

    protected void removeScrollExclude(View view) {
        if (view == null) {
            return;
        }

        FragmentActivity activity = getActivity();
        if (activity instanceof ScrollbackBaseActivity) {
            ScrollbackBaseActivity back = (ScrollbackBaseActivity) activity;
            if (back != null) {
                back.removeScrollBackExcludeView(view);
            }
        }
    }

    /**
     * Set while an author request is in flight so resumes do not stack requests.
     */
    private boolean authorLoading = false;

    private void loadAuthorInfo() {
        // Returns early while a request is pending or when author.isIncomplete() reports true.
        if (authorLoading || detailInfo.author.isIncomplete()) {
            return;
        }

        // Tagged with hashCode so releaseResources cancels it.
        JsonRequest request = new JsonRequest(
                UrlBuilder.buildPortalUrl(detailInfo.author.channelId, appId),
                hashCode(), new ResultCallback<JSONObject>() {

            @Override
            public void onSuccess(JSONObject result) {
                authorLoading = false;
                if (result == null) {
                    return;
                }

                final JSONObject data = result.optJSONObject("data");
                if (data == null) {
                    return;
                }

                final JSONObject author = data.optJSONObject("authorInfo");
                if (author == null) {
                    return;
                }

                // A parsed author replaces detailInfo.author, its fan count is copied, and the
                // author views are rebound.
                MediaResInfo resInfo = new MediaResInfo();
                if (resInfo.parse(author)) {
                    detailInfo.cnts.fansCount = resInfo.fansCount;
                    detailInfo.author = resInfo;
                    bindAuthorInfo();
                }
            }

            @Override
            public void onError(HttpError error) {
                authorLoading = false;
            }
        });

        // The flag is set before the request is queued; both callbacks clear it.
        authorLoading = true;
        HttpClient.addRequest(request);
    }

    @Override
    public void onCommentCountChanged(int count) {
        if(videoController != null) {
            videoController.updateControlsVisibility(count);
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {

        super.onConfigurationChanged(newConfig);

        // Turning to landscape closes the share dialog.
        if (newConfig.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            ShareDialogHelper.dismissShareDialog();

        }
    }

    @Override
    public void onVideoPlayerShareClick(int shareTo) {
        if (shareTo == R.id.video_player_share_weixin) {

        } else if (shareTo == R.id.video_player_share_weixin_circle) {

        } else if (shareTo == R.id.video_player_share_qq) {

        } else if (shareTo == R.id.video_player_share_qzone) {

        } else if (shareTo == R.id.video_player_share_sina) {

        }
    }

    @Override
    public boolean onTouch(MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A touch down cancels a pending toast; returning false leaves the event to other
                // handlers.
                clearPendingCallbacks();
                break;
        }

        return false;
    }

    @Override
    public void onVideoPlayerShareClickExt(boolean isRecord, boolean rectOrStart, String orientation, String duration) {
        // Recordings log start or finish, with the duration when one is given; otherwise a
        // screenshot is logged.
        if (isRecord) {
            String label = rectOrStart ? "record" : "record_finish";
            if (TextUtils.isEmpty(duration)) {
                StatHelper.onEvent(getContext(), "scream_record", videoInfo.videoId, label, "full", orientation);
            } else {
                StatHelper.onEventExt(getContext(), "scream_record", label, "full", orientation, videoInfo.videoId, duration);
            }
        } else {
            StatHelper.onEvent(getContext(), "scream_shot", videoInfo.videoId, "shot", "full", orientation);
        }
    }

    @Override
    public void onVideoPlayerShareFileCreated(final int shareTo, boolean isSucceed, String duration, String path, boolean isLandscape) {
        if (videoController != null) {
            // The pause is posted to the main handler rather than called directly.
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    videoController.recordPause();
                }
            });
        }

        // 0 shares a saved screenshot and 1 a saved recording; each result is logged as success or
        // failure.
        if (shareTo == 0) {
            if (isSucceed) {
                // 保存成功
                ShareUtils.shareLocalFile(getActivity(), videoInfo, path, "", "", isLandscape);
                StatHelper.onEvent(getActivity(), "scream_shot", videoInfo.videoId, "shot_suc", "full");
            } else {
                // 保存失败
                StatHelper.onEvent(getActivity(), "scream_shot", videoInfo.videoId, "shot_fail", "full");
            }
        } else if (shareTo == 1) {
            if (isSucceed) {
                // 保存成功
                ShareUtils.shareLocalFileSimple(getActivity(), videoInfo, path, duration, isLandscape);
                StatHelper.onEventExt(getActivity(), "scream_record", "record_suc", "full", "", videoInfo.videoId, duration);
            } else {
                // 保存失败
                StatHelper.onEventExt(getActivity(), "scream_record", "record_fail", "full", "", videoInfo.videoId, duration);
            }
        }
    }

    @Override
    public void onNetworkStatusChanged(boolean isNetworkAvailable) {
        super.onNetworkStatusChanged(isNetworkAvailable);

        // On reconnect the player is restarted, but only while its controls are visible.
        if(isNetworkAvailable && videoController != null && videoController.isControlVisible()) {
            // 联网时重新加载流
            startPlayer();
        }
    }

    class ScrollToastTask implements Runnable {

        @Override
        public void run() {

            showWatchLaterToast();
        }
    }

    private ScrollToastTask scrollToastTask;

    private boolean scrollToastPending = false;

    private Handler scrollToastHandler = new Handler();

    /**
     * Removes the scheduled toast only when scrollToastPending is set.
     */
    public void clearPendingCallbacks() {
        if(scrollToastPending) {
            if (scrollToastTask != null) {
                scrollToastHandler.removeCallbacks(scrollToastTask);
                scrollToastTask = null;
            }
        }
    }

    private void showWatchLaterToast() {

        // Needs more than two list items, since the toast is placed against the second child.
        if (listView == null || listView.getCount() <= 2) {
            return;
        }

        View view = listView.getChildAt(1);
        if (view != null) {
            Toast toast = new Toast(getActivity());
            ImageView image = new ImageView(getActivity());
            image.setImageResource(R.drawable.video_later_toast);
            toast.setView(image);

            View laterView = view.findViewById(R.id.video_media_later_click_area);
            if(laterView == null) {
                return;
            }

            int[] location = new int[2];
            laterView.getLocationOnScreen(location);

            // The toast sits at the top right, lined up with the bottom of the later-click area
            // less 15 dp.
            toast.setGravity(Gravity.TOP | Gravity.RIGHT, 0, location[1] + laterView.getHeight()
                    - DensityUtils.dip2px(getContext(), 15.0F));

            toast.setDuration(Toast.LENGTH_SHORT);
            toast.show();

            // Records in Prefs that the watch-later toast has been shown.
            Prefs.putBoolean("has_show_watch_later_toast", true);
        }
    }

    @Override
    public void onError2(int type, int what) {
    }

    public void onVideoSizeChanged(int width, int height) {
    }

    @Override
    protected void addFooter(AbsListView view, View footer) {
    }

    @Override
    public void onPlayerStop() {
    }

    @Override
    public boolean handleBack() {
        return false;
    }

    public void onEnterFullScreen() {
    }

    public void onExitFullScreen() {
    }

    @Override
    public void onPlayerPause() {
    }

    @Override
    public void onPlayerResume() {
    }

    @Override
    public void onPlayChanged(int nextOrPrev) {
    }

    @Override
    public void onBack() {
        // Routes the player's back control to the activity's back handling.
        if (getActivity() != null) {
            getActivity().onBackPressed();
        }
    }

    @Override
    public void onWatchLaterClick() {
        showWatchLaterToast();
    }

    @Override
    public void onCommentMoreClick() {
        // Requests the comment page after the last loaded comment through a new loader.
        loadComments();
    }
}
