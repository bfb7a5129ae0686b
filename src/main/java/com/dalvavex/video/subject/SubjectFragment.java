/*
 * Shows a subject page as a list: a header with the subject's text, a list of videos that share
 * one PlayerView, and a footer with a share layout. A NetDataLoader fetches one JSON response from
 * a URL built from the subject id. The first parsed subject fills the header, the title bar and
 * the adapter, and the parsed videos are appended to videoList, which the adapter shows. Scrolling
 * fades the title bar in as the header top moves up, and stops playback once the active item
 * leaves the visible rows. The share paths pause the player and hand the dialogs resumeRunnable.
 * The PlayerView callbacks report screen-record and screenshot statistics and share the files they
 * produce.
 */
package com.dalvavex.video.subject;

import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.DeviceInfo;
import com.dalvavex.utils.Logger;
import com.dalvavex.utils.ToastUtil;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.ScrollbackBaseActivity;
import com.dalvavex.video.base.url.UrlUtils;
import com.dalvavex.video.base.dataloader.DataLoader;
import com.dalvavex.video.base.dataloader.NetDataLoader;
import com.dalvavex.video.base.dataloader.QueryParams;
import com.dalvavex.video.datamanager.SubjectVideoResInfo;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.datamanager.loader.SubjectListParser;
import com.dalvavex.video.datamanager.loader.VideoListParser;
import com.dalvavex.video.navigation.VideoNavigator;
import com.dalvavex.video.sdk.ShareHelper;
import com.dalvavex.video.share.ShareUtils;
import com.dalvavex.video.thirdpart.widget.DelegatingClickListener;
import com.dalvavex.video.thirdpart.widget.SharePanel;
import com.dalvavex.video.video.ActivityResultParser;
import com.dalvavex.video.video.ShareDialogHelper;
import com.dalvavex.video.video.VideoListDataCallback;
import com.dalvavex.video.video.bean.UniqueIdProvider;
import com.dalvavex.video.videodetails.loader.RawUrlLoader;
import com.dalvavex.video.videodetails.ui.widget.ShareLayout;
import com.dalvavex.video.widget.CommonTitleBar;
import com.dalvavex.video.widget.video.VideoController;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

/**
 * 专题页面HOME
 */
public class SubjectFragment extends BaseListFragment implements SubjectDetailAdapter.ShareListener, VideoListDataCallback, PlayerView.OnExtraCtrlListener {
    private static final String TAG = "SubjectFragment";

    /**
     * Argument key set by newInstance and read back in onCreate; fragment arguments are kept when
     * Android recreates the fragment.
     */
    private static final String SUBJECT_ID_ARG = "subject_id";
    private String subjectId;
    private SubjectDetailAdapter adapter;
    /**
     * This list is replaced on every response, and only element 0 is ever bound.
     */
    private List<SubjectVideoResInfo> subjectInfos;
    /**
     * videoList is only added to or cleared, never reassigned, so the adapter, the loader's
     * isEmpty and onVideoRemoved all work on the same list instance.
     */
    private List<VideoResInfo> videoList = new ArrayList<>();
    /**
     * This is the single player given to the adapter; initPlayer creates it and releaseResources
     * sets it to null.
     */
    private PlayerView playerView;
    private CommonTitleBar titleBar;
    private SubjectListHeader header;
    private ShareLayout shareLayout;
    //Scroll
    private int scrollY = 0;
    private int headerHeight = 0;
    /**
     * titleAlpha holds the last computed title background alpha, and bindData applies it again so
     * that rebinding keeps the current fade.
     */
    private float titleAlpha = 0.f;
    /**
     * This flag holds the pauseOperation result from onShare; resumeRunnable resumes only when it
     * is true and clears it, so a second run does nothing.
     */
    private boolean resumeAfterShare = false;
    /**
     * The same runnable is passed to both share dialog helpers in onShare.
     */
    private Runnable resumeRunnable = new Runnable() {
        @Override
        public void run() {
            if (null != playerView && resumeAfterShare) {// resume only when paused
                resumeAfterShare = false;
                playerView.resume();
            }
        }
    };

    public static SubjectFragment newInstance(String arg) {
        SubjectFragment subjectFragment = new SubjectFragment();
        Bundle args = new Bundle();
        args.putString(SUBJECT_ID_ARG, arg);
        subjectFragment.setArguments(args);
        return subjectFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Bundle args = getArguments();
        // This expects the fragment to be built through newInstance, since getArguments() returns
        // null when no arguments were set.
        subjectId = args.getString(SUBJECT_ID_ARG);
    }

    @Override
    protected AbsListView createListView() {
        // contentView is assigned here and returned later by createContentView, so this method has
        // to run first. The title bar is inflated detached and fully transparent, then attached in
        // onViewCreated.
        contentView = (ViewGroup) LayoutInflater.from(getActivity()).inflate(R.layout.subject_detail_layout, null, false);
        titleBar = (CommonTitleBar) LayoutInflater.from(getActivity()).inflate(R.layout.common_titlebar_layout, null, false);
        titleBar.setBackgroundAlpha(0.f);
        ListView listView = (ListView) contentView.findViewById(R.id.common_list_view);
        // The fragment is its own scroll listener, so onScroll drives both the title fade and the
        // playback stop.
        listView.setOnScrollListener(this);
        return listView;
    }


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // addView appends the title bar as the last child, so it is drawn above the list; if the
        // root is not a ViewGroup, the title bar is never shown.
        View viewTop = getFragmentRoot();
        if (viewTop instanceof ViewGroup) {
            ((ViewGroup) viewTop).addView(titleBar, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        }
    }


    @Override
    protected ViewGroup createContentView() {
        return contentView;
    }


    @Override
    public void onResume() {
        super.onResume();
        // isVisible gates the check in onScroll that stops playback when the active item scrolls
        // out of view.
        this.isVisible = true;
        playerView.onResume(true);
    }

    @Override
    public void onPause() {
        super.onPause();
        this.isVisible = false;
        playerView.onPause();
    }

    @Override
    protected void showLoading() {
        setViewVisible(refreshLayout, true);
    }

    @Override
    protected void setupListView(AbsListView listView) {
        // initPlayer has to run before the adapter is built, because the adapter constructor
        // receives playerView.
        initPlayer();
        adapter = new SubjectDetailAdapter(getActivity(), R.layout.subject_detail_item, playerView, this);
        adapter.setShareListener(this);
        View header = createHeaderView();
        this.header = (SubjectListHeader) header;
        ListView lv = (ListView) listView;
        // The header and footer are added before setAdapter. They occupy the first and last list
        // positions, which onScroll offsets with the header and footer counts.
        lv.addHeaderView(header);
        lv.addFooterView(createFooterView());
        listView.setAdapter(adapter);
    }

    private void initPlayer() {
        String id = UniqueIdProvider.getUniqueId();
        // The player is obtained from PlayerHolder under an id from UniqueIdProvider. It is added
        // to the host activity's scroll-back exclude list, and releaseResources removes it again.
        playerView = PlayerHolder.getInstance().createPlayerView(getContext(), id);
        addScrollBackExcludeView(playerView);
        playerView.setOnExtraCtrlListener(this);
        playerView.setSupportGesture(false);
    }

    /**
     * When loaded is false, nothing is bound and only the view state is refreshed, so a failed
     * load leaves whatever was bound before.
     */
    private void showContent(boolean loaded) {
        if (loaded) {
            bindData();
        }
        refreshViewState(false);
    }

    private void bindData() {
        // Only the first subject is used. With no subjects, the header and title keep their old
        // content, but the video list is still bound below.
        if (null != subjectInfos && subjectInfos.size() > 0) {
            final SubjectVideoResInfo info = subjectInfos.get(0);
            // The subject URL and cover are copied into linkUrl and imageUrl before the same
            // object is passed to onShare from the title bar icon.
            info.linkUrl = info.subjectUrl;
            info.imageUrl = info.coverUrl;
            header.setData(info);
            titleBar.setTitle(info.title);
            titleBar.setRightIcon(R.drawable.icon_share);
            // The listener captures this info, so each bind replaces it with the latest subject;
            // passing true selects the subject share dialog in onShare.
            titleBar.setRightIconClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    onShare(info, true);
                }
            });
            titleBar.setBackgroundAlpha(titleAlpha);
            adapter.setSubjectInfo(info);
        }
        // The adapter gets the same list instance on every bind, including after removals.
        adapter.setItems(videoList);
    }

    @Override
    protected void releaseResources() {
        // The lists are cleared in place rather than set to null, so later null checks still pass
        // and the adapter sees an empty list.
        if (null != videoList) {
            videoList.clear();
        }
        if (null != subjectInfos) {
            subjectInfos.clear();
        }
        dataLoader = null;
        // The listener is detached and the view removed from the exclude list before playerView is
        // nulled, because removeScrollBackExcludeView ignores null.
        playerView.setOnPlayListener(null);
        removeScrollBackExcludeView(playerView);
        playerView = null;
        // VideoController.currentInstance is static, so it is paused, its callback cleared and the
        // field reset, to stop it calling back into this fragment.
        if (null != VideoController.currentInstance) {
            VideoController.currentInstance.pausePlayback();
            VideoController.currentInstance.setCallBack(null);
            VideoController.currentInstance = null;
        }
    }

    @Override
    protected DataLoader createDataLoader() {
        // The URL comes from subjectId with empty query params; setFetchAll(true) is set on the
        // loader below.
        NetDataLoader dataLoader = new NetDataLoader(new RawUrlLoader(UrlUtils.buildSpecialDetailUrl(subjectId)), QueryParams.create()) {
            @Override
            protected void onResponse(JSONObject object, int q) {
                // Subjects are replaced but videos are appended, so a second response adds its
                // videos after the first ones; duplicates are not filtered.
                subjectInfos = SubjectListParser.parseSubjectList(object);
                List<VideoResInfo> videoResInfos = VideoListParser.parseVideoList(object);
                if (null != videoResInfos && !videoResInfos.isEmpty()) {
                    if (null != videoResInfos) {
                        videoList.addAll(videoResInfos);
                    }
                }
                showContent(true);
            }

            @Override
            public boolean isEmpty() {
                // Emptiness depends on videos alone, so a response that has subject info but no
                // videos still counts as empty.
                return videoList.isEmpty();
            }

            @Override
            protected void onError(int code) {
                // On error the title bar is made fully opaque and showContent(false) skips
                // binding.
                titleBar.setBackgroundAlpha(1.0f);
                showContent(false);
            }
        };
        dataLoader.setFetchAll(true);
        return dataLoader;
    }

    @Override
    public void onProgressChange(int total, int cur) {

    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
        // The fade is computed only while the header is the first visible row. Its top goes
        // negative as it scrolls up; for example, a top of -120 gives a scrollY of 120.
        if (firstVisibleItem == 0) {
            View firstView = view.getChildAt(firstVisibleItem);
            if (null != firstView && firstView instanceof SubjectListHeader) {
                scrollY = -firstView.getTop();
                headerHeight = firstView.getHeight();
                int headerTopHeight = header.getHeaderTopHeight();
                updateTitleAlpha(scrollY, headerTopHeight);
                Logger.debug(TAG, "onScroll: firstView:" + firstView + ",firstView top:" + firstView.getTop()
                        + ",mScrollY:" + scrollY + ",mHeaderHeight:" + headerHeight + ",headerTopHeight:" + headerTopHeight);
            }
        }

        // stop the player once the playing item leaves the visible range
        final ListView listView = (ListView) view;
        // List positions include header rows, so they are subtracted to turn visible positions
        // into adapter indexes.
        int headCount = listView.getHeaderViewsCount();
        int footCount = listView.getFooterViewsCount();


        // totalItemCount has to exceed the header and footer count, meaning there is at least one
        // data row; isVisible skips this while the fragment is paused.
        if (null != adapter && isVisible && totalItemCount > headCount + footCount) {
            // getActivePosition is an adapter index, and -1 means nothing is active.
            int position = adapter.getActivePosition();
            if (position != -1) {

                // With one header and visible positions 3 to 6, first=2 and last=5; an active
                // index of 1 is outside that range, so playback stops.
                int first = view.getFirstVisiblePosition() - headCount;
                int last = view.getLastVisiblePosition() - headCount;

                int count = adapter.getCount();

                // With one header and 10 items, the data rows are positions 1 to 10 and the footer
                // is 11. A last visible position of 11 is greater than 10, so last is clamped to
                // index 9.
                if (view.getLastVisiblePosition() > (headCount + count - 1)) {// footer is visible, clamp to the last item
                    last = count - 1;
                }

                if (position < first || position > last) {
                    stopPlayback();
                    playerView.resetController(0, true);
                }
            }
        }
    }


    /**
     * stopPlayback stops the player and disables its orientation handling, then resets the adapter
     * selection and the shared controller.
     */
    private void stopPlayback() {
        if (playerView != null) {
            playerView.stopPlay();
            playerView.disableOrientation();
        }
        releaseAdapterPlayer();
    }

    private void releaseAdapterPlayer() {
        if (adapter != null) {
            adapter.resetSelection();
        }

        // Unlike releaseResources, this only pauses and clears the static controller; its callback
        // is left in place.
        if (VideoController.currentInstance != null) {
            VideoController.currentInstance.pausePlayback();
            VideoController.currentInstance = null;
        }
    }


    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);
    }

    private View createHeaderView() {
        View headerView = LayoutInflater.from(getActivity()).inflate(R.layout.subject_detail_list_header, null, false);
        return headerView;
    }

    /**
     * The share layout is tagged with the label "subject" and the refer "layout".
     */
    private View createFooterView() {
        View footerView = LayoutInflater.from(getActivity()).inflate(R.layout.subject_detail_list_foot, null, false);
        shareLayout = (ShareLayout) footerView.findViewById(R.id.detail_share_layout);
        shareLayout.setLabel("subject");
        shareLayout.setRefer("layout");
        return footerView;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // parseOfflineResult returns a video only for a matching offline result; that video is
        // then removed from the list.
        VideoResInfo videoResInfo = ActivityResultParser.parseOfflineResult(this, requestCode, resultCode, data);
        if (null != videoResInfo) {
            onVideoRemoved(videoResInfo);
        }

    }

    @Override
    public void onVideoRemoved(VideoResInfo videoResInfo) {
        // The list is rebound only when updateVideoInList reports a change.
        if (ActivityResultParser.updateVideoInList(videoList, videoResInfo, true)) {
            showContent(true);
        }
    }

    /**
     * rate = scrollY / (headerTopHeight - titleBarHeight). For example, a header top of 400, a
     * title bar of 100 and a scroll of 150 give 150/300 = 0.5. The rate is not clamped here, so it
     * goes past 1 once the scroll exceeds that distance.
     */
    private void updateTitleAlpha(int scrollY, int headerTopHeight) {
        Resources resources = getActivity().getResources();
        int titleBarHeight = resources.getDimensionPixelSize(R.dimen.title_bar_height);
        float rate = 1.0f * scrollY / (headerTopHeight - titleBarHeight);
        Logger.debug(TAG, "setBackgroundAlpha: scrollY:" + scrollY + ",titleBarHeight:" + titleBarHeight + ",headerTopHeight:" + headerTopHeight + ",rate:" + rate);
        titleBar.setVisibility(View.VISIBLE);
        titleAlpha = rate;
        titleBar.setBackgroundAlpha(titleAlpha);
    }

    @Override
    public void onShare(final VideoResInfo info, boolean wechat) {
        if (playerView != null) {
            // The pauseOperation result decides whether resumeRunnable later resumes playback.
            resumeAfterShare = playerView.pauseOperation();// pause,allowing resume
        }
        String lable = "subject";
        // When wechat is true, the subject dialog of type SHARE_SUBJECT is shown with the
        // share_subject text. Otherwise a SHARE_VIDEO panel is shown, with three extra actions
        // from buildShareActions. In both paths, onStart reports a "_cancel" event, and the click
        // event is reported after the dialog is shown.
        if (wechat) {
            ShareDialogHelper.showShareDialog(getContext(), info, resumeRunnable, "subject", "clickshare", getContext().getString(R.string.text_share_subject), ShareHelper.ShareType.SHARE_SUBJECT, null, null, new com.dalvavex.video.share.ShareCallback() {
                @Override
                public void onStart() {
                    StatHelper.reportActionEvent(AppContextHolder.getContext(), "scream_share2", "clicksubject_cancel");
                }

                @Override
                public void onSuccess() {
                }

                @Override
                public void onFailure() {
                }
            });
            //专题页：用户点击专题页分享
            StatHelper.reportActionEvent(AppContextHolder.getContext(), "scream_share2", "clicksubject");
        } else {
            SharePanel panel = ShareDialogHelper.createShareViewDefault(getContext(), info, lable, ShareHelper.ShareType.SHARE_VIDEO, "clickshare", buildShareActions(info));
            ShareDialogHelper.showDialog(getContext(), resumeRunnable, lable, null, "clickshare", panel, new com.dalvavex.video.share.ShareCallback() {
                @Override
                public void onStart() {
                    // This event includes info.videoId, so info must be a video with a videoId.
                    StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(), "scream_share2", info.videoId, "clickshare_cancel", "subject");
                }

                @Override
                public void onSuccess() {

                }

                @Override
                public void onFailure() {

                }
            });
            StatHelper.reportVideoEventWithLabel(AppContextHolder.getContext(), "scream_share2", info.videoId, "clickshare", "subject");
        }
    }

    /**
     * The actions are, in order: poster, copy link, system chooser. Each runs its own work first
     * and then calls super.onClick, so DelegatingClickListener's own handling comes after it.
     */
    private List<View.OnClickListener> buildShareActions(final VideoResInfo info) {
        ArrayList<View.OnClickListener> actions = new ArrayList<>();
        actions.add(new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                sharePoster(info, "clickshare", "subject");
                super.onClick(v);
            }
        });
        actions.add(new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                copyShareLink(info, "clickshare", "subject");
                super.onClick(v);
            }
        });
        actions.add(new DelegatingClickListener() {
            @Override
            public void onClick(View v) {
                shareByChooser(info, "clickshare", "subject");
                super.onClick(v);
            }
        });
        return actions;
    }

    /**
     * The click is reported before the poster page opens; any exception is swallowed and no
     * failure event is sent.
     */
    private void sharePoster(VideoResInfo videoResInfo, String from, String refer) {
        StatHelper.reportVideoEventRefer(AppContextHolder.getContext(), "scream_share2", videoResInfo.videoId, "clickposter", refer, from);
        try {
            VideoNavigator.openPosterShare(getContext(), videoResInfo, from, refer);
        } catch (Exception ignore) {
        }
    }

    /**
     * "share" is reported before the copy. "share_suc" is reported only after the clipboard write
     * and the toast both succeed, and any exception reports "share_fail" instead.
     */
    private void copyShareLink(VideoResInfo videoResInfo, String from, String refer) {
        StatHelper.reportActionExtVideoEvent(AppContextHolder.getContext(), "scream_share2", "share", refer, from, videoResInfo.videoId, "copyurl");
        try {
            ClipboardManager clipboardManager = (ClipboardManager) getContext().getSystemService(Context.CLIPBOARD_SERVICE);
            String url = buildCopyUrl(videoResInfo);
            clipboardManager.setText(url);
            ToastUtil.showShort(getContext(), AppContextHolder.getContext().getResources().getString(R.string.share_item_copy_success));
            StatHelper.reportActionExtVideoEvent(AppContextHolder.getContext(), "scream_share2", "share_suc", refer, from, videoResInfo.videoId, "copyurl");
        } catch (Exception ignore) {
            StatHelper.reportActionExtVideoEvent(AppContextHolder.getContext(), "scream_share2", "share_fail", refer, from, videoResInfo.videoId, "copyurl");
        }
    }

    /**
     * The shared text is the tagged share URL sent as plain text through an ACTION_SEND chooser;
     * "share_suc" means only that the chooser started.
     */
    private void shareByChooser(VideoResInfo videoResInfo, String from, String refer) {
        StatHelper.reportActionExtVideoEvent(AppContextHolder.getContext(), "scream_share2", "share", refer, from, videoResInfo.videoId, "other");
        try {
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            String shareText = buildShareText(videoResInfo);
            intent.putExtra(Intent.EXTRA_TEXT, shareText);
            getContext().startActivity(Intent.createChooser(intent, AppContextHolder.getContext().getResources().getString(R.string.share)));
            StatHelper.reportActionExtVideoEvent(AppContextHolder.getContext(), "scream_share2", "share_suc", refer, from, videoResInfo.videoId, "other");
        } catch (Exception ignore) {
            StatHelper.reportActionExtVideoEvent(AppContextHolder.getContext(), "scream_share2", "share_fail", refer, from, videoResInfo.videoId, "other");
        }
    }

    /**
     * buildCopyUrl appends four query params to shareUrl: a fixed sign, clickfrom, to, and wid
     * from DeviceInfo.getImei2. It differs from buildShareText only in the clickfrom and to
     * values.
     */
    private String buildCopyUrl(VideoResInfo videoResInfo) {
        String shareUrl = videoResInfo.shareUrl;
        shareUrl = UrlUtils.appendQueryParam(shareUrl, "sign", "jrsj");
        shareUrl = UrlUtils.appendQueryParam(shareUrl, "clickfrom", "copyurl");
        shareUrl = UrlUtils.appendQueryParam(shareUrl, "to", "copyurl");
        shareUrl = UrlUtils.appendQueryParam(shareUrl, "wid", DeviceInfo.getImei2(AppContextHolder.getContext()));
        return shareUrl;
    }


    private String buildShareText(VideoResInfo videoResInfo) {
        String shareUrl = videoResInfo.shareUrl;
        shareUrl = UrlUtils.appendQueryParam(shareUrl, "sign", "jrsj");
        shareUrl = UrlUtils.appendQueryParam(shareUrl, "clickfrom", "more");
        shareUrl = UrlUtils.appendQueryParam(shareUrl, "to", "other");
        shareUrl = UrlUtils.appendQueryParam(shareUrl, "wid", DeviceInfo.getImei2(AppContextHolder.getContext()));
        return shareUrl;
    }


    /**
     * Nothing happens for a null view, or when the host is not a ScrollbackBaseActivity; that
     * includes a detached fragment, where getActivity() returns null and instanceof is false.
     */
    protected void addScrollBackExcludeView(View view) {
        if (view == null) {
            return;
        }

        FragmentActivity act = getActivity();
        if (act instanceof ScrollbackBaseActivity) {
            ScrollbackBaseActivity scrollbackBaseActivity = (ScrollbackBaseActivity) act;
            if (scrollbackBaseActivity != null) {
                scrollbackBaseActivity.addScrollBackExcludeView(view);
            }
        }
    }

    protected void removeScrollBackExcludeView(View view) {
        if (view == null) {
            return;
        }

        FragmentActivity act = getActivity();
        if (act instanceof ScrollbackBaseActivity) {
            ScrollbackBaseActivity scrollbackBaseActivity = (ScrollbackBaseActivity) act;
            if (scrollbackBaseActivity != null) {
                scrollbackBaseActivity.removeScrollBackExcludeView(view);
            }
        }
    }


    @Override
    public boolean canHideExtra() {
        // Returning false reports to the player that its extra controls cannot be hidden.
        return false;
    }

    @Override
    public void onVideoPlayerShareClick(int actionId) {
        // The adapter's selected video is the one that share callbacks act on; nothing happens
        // without one.
        VideoResInfo videoInfo = adapter.getSelectedVideo();
        if (videoInfo == null) {
            return;
        }

        if (actionId == R.id.video_player_share_weixin
                || actionId == R.id.video_player_share_weixin_circle
                || actionId == R.id.video_player_share_qq
                || actionId == R.id.video_player_share_qzone) {

        } else if (actionId == R.id.video_player_share_sina) {
        }
    }

    @Override
    public void onVideoPlayerShareClickExt(boolean isRecord, boolean isBegin, String sourceRefer, String sourcePos) {
        if (adapter == null) {
            return;
        }

        VideoResInfo videoInfo = adapter.getSelectedVideo();
        if (videoInfo == null) {
            return;
        }

        if (isRecord) {//点击录屏
            String keyString = isBegin ? "record" : "record_finish";
            if (TextUtils.isEmpty(sourcePos)) {
                StatHelper.reportVideoEventRefer(getContext(), "scream_record", videoInfo.videoId, keyString, "full", sourceRefer);
            } else {
                StatHelper.reportActionExtVideoEvent(getContext(), "scream_record", keyString, "full", sourceRefer, videoInfo.videoId, sourcePos);
            }
        } else {//点击截屏
            StatHelper.reportVideoEventRefer(getContext(), "scream_shot", videoInfo.videoId, "shot", "full", sourceRefer);
        }
    }

    @Override
    public void onVideoPlayerShareFileCreated(int fileType, boolean success, String filePath, String hash,
                                              boolean isQQ) {
        if (adapter == null) {
            return;
        }

        VideoResInfo videoInfo = adapter.getSelectedVideo();
        if (videoInfo == null) {
            return;
        }

        //文件生成成功,弹出分享框
        // fileType 1: screen record, 0: screenshot
        if (fileType == 1) {
            if (success) {
                ShareUtils.shareLocalFileSimple(getActivity(), videoInfo, hash, filePath, isQQ);
                StatHelper.reportActionExtVideoEvent(getActivity(), "scream_record",
                        "record_suc", "full", "", videoInfo.videoId, filePath);
            } else {
                StatHelper.reportActionExtVideoEvent(getActivity(), "scream_record",
                        "record_fail", "full", "", videoInfo.videoId, filePath);
            }
        } else if (fileType == 0) {
            if (success) {
                ShareUtils.shareLocalFile(getActivity(), videoInfo, hash, "", "", isQQ);
                StatHelper.reportVideoEventWithLabel(getActivity(), "scream_shot",
                        videoInfo.videoId, "shot_suc", "full");
            } else {
                StatHelper.reportVideoEventWithLabel(getActivity(), "scream_shot",
                        videoInfo.videoId, "shot_fail", "full");
            }
        }
    }

    @Override
    protected String getPageId() {
        // This fixed id identifies the page to the base fragment.
        return "DC_subject_detail";
    }


    @Override
    protected boolean isViewPagerChild() {
        return false;
    }
}
