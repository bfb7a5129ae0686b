/*
 * Base list fragment that plays videos inline in a PlayerView and pre-caches the on-screen videos
 * through VideoPreLoader. Scroll callbacks record the visible window. When scrolling stops, loads
 * outside that window are cancelled and a LoadRunnable is posted 1200 ms later to start
 * pre-caching each VideoResInfo inside it. Started loads are tracked by position in cachedInfos,
 * so a position is loaded once until its load is cancelled. Playback pauses when a scroll starts,
 * and checkPlayerVisibility stops it once the playing row leaves the visible range; record and
 * screenshot callbacks become statistics reports and local file sharing.
 */
package com.dalvavex.video.video;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentActivity;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.Logger2;
import com.dalvavex.video.R;
import com.dalvavex.video.base.BaseListFragment;
import com.dalvavex.video.base.ScrollbackBaseActivity;
import com.dalvavex.video.base.dataloader.DataItem;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.share.ShareUtils;
import com.dalvavex.video.video.adapter.VideoListItem;
import com.dalvavex.video.video.bean.UniqueIdProvider;
import com.dalvavex.video.widget.video.VideoController;
import com.dalvavex.video.widget.video.VideoPreLoader;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import tv.danmaku.ijk.media.PlayerHolder;
import tv.danmaku.ijk.media.PlayerView;

public abstract class BaseVideoListFragment extends BaseListFragment implements PlayerView.OnExtraCtrlListener {
    public final static String TAG = "BaseVideoListFragment";
    /**
     * Items backing the list; loadVisibleItems indexes it directly with the positions that
     * onScroll reported.
     */
    protected List<DataItem> dataList = new ArrayList<>();
    /**
     * -1 means no window is known yet, and resetLoad sets it back to -1.
     */
    protected int firstVisibleItem = -1;
    protected int visibleItemCount;
    protected int totalItemCount = 0;
    /**
     * Holds the id of the video whose tsRpPlay threshold was last reached in onProgressChange.
     */
    private String lastTitle;
    protected boolean loading = false;
    /**
     * Maps a list position to the item whose pre-cache was started there; an entry stays until
     * that load is cancelled.
     */
    private HashMap<Integer, VideoResInfo> cachedInfos;
    protected PlayerView playerView;
    protected VideoListItem playerController;

    /**
     * True until the first loadVisibleItems run and again after cancelAllLoads; while it is true,
     * onScroll keeps a pending load instead of cancelling it.
     */
    private boolean firstScroll = true;
    private Handler handler;
    private LoadRunnable scrollRunnable;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initPlayer runs before cachedInfos and handler are created, so it must not rely on
        // either.
        initPlayer();
        cachedInfos = new HashMap<>(10);
        handler = new Handler();
    }

    @Override
    public void onResume() {
        super.onResume();
        if (playerView != null) {
            playerView.onResume(true);
        }
    }

    @Override
    public void onPause() {
        // The list item's playback is paused before the superclass and the PlayerView handle the
        // pause.
        pausePlayback();
        super.onPause();
        if (playerView != null) {
            playerView.onPause();
        }
    }

    @Override
    protected void releaseResources() {
        // Cancels every tracked pre-cache, then pauses and clears the shared static
        // VideoController instance and sets it to null.
        cancelAllLoads();
        if (VideoController.currentInstance != null) {
            VideoController.currentInstance.pausePlayback();
            VideoController.currentInstance.clearCache();
            VideoController.currentInstance = null;
        }
        if (scrollRunnable != null && handler != null) {
            handler.removeCallbacks(scrollRunnable);
        }
        VideoPreLoader.clearPending();
    }


    /**
     * 初始化PlayView
     */
    protected void initPlayer() {
        // The PlayerView comes from PlayerHolder with an id from UniqueIdProvider; it is added to
        // the host's scroll-back exclusions, and gesture support is turned off.
        playerView = PlayerHolder.getInstance().createPlayerView(getContext(), UniqueIdProvider.getUniqueId());
        addScrollExclude(playerView);
        playerView.setSupportGesture(false);
    }

    /**
     * 添加滑动排除
     */
    protected void addScrollExclude(View topView) {
        if (topView == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        // Only a ScrollbackBaseActivity host keeps an exclusion list; any other host, or a null
        // activity when the fragment is detached, is skipped.
        if (activity instanceof ScrollbackBaseActivity) {
            ScrollbackBaseActivity baseActivity = (ScrollbackBaseActivity) activity;
            if (baseActivity != null) {
                baseActivity.addScrollBackExcludeView(topView);
            }
        }
    }

    /**
     * 移除滑动排除
     */
    protected void removeScrollExclude(View topView) {
        if (topView == null) {
            return;
        }
        FragmentActivity activity = getActivity();
        if (activity instanceof ScrollbackBaseActivity) {
            ScrollbackBaseActivity baseActivity = (ScrollbackBaseActivity) activity;
            if (baseActivity != null) {
                baseActivity.removeScrollBackExcludeView(topView);
            }
        }
    }

    /**
     * 停止播放
     */
    public void stopPlayback() {
        // Hides the idle controller first, then stops and resets the player and turns off its
        // orientation handling, and finally lets the list item resume.
        hideController();
        if (playerView != null) {
            playerView.stopPlay();
            playerView.disableOrientation();
            playerView.resetController(0, true);
        }
        if (playerController != null) {
            playerController.resume();
        }
    }

    @Override
    public void onVideoPlayerShareClick(int sharePlatform) {
        if (playerController == null) {
            return;
        }
        VideoResInfo videoResInfo = playerController.getVideoInfo();
        if (videoResInfo == null) {
            return;
        }

        if (sharePlatform == R.id.video_player_share_weixin) {
        } else if (sharePlatform == R.id.video_player_share_weixin_circle) {
        } else if (sharePlatform == R.id.video_player_share_qq) {
        } else if (sharePlatform == R.id.video_player_share_qzone) {
        } else if (sharePlatform == R.id.video_player_share_sina) {
        }
    }

    @Override
    public void onProgressChange(int totalTime, int currentTime) {

        if (playerController != null) {
            VideoResInfo resInfo = playerController.getVideoInfo();
            // Integer division drops the remainder: with tsRpPlay 15, currentTime 14999 gives 14
            // and misses the threshold, while 15000 gives 15 and passes.
            if (resInfo != null && resInfo.tsRpPlay > 0 && (currentTime / 1000 >= resInfo.tsRpPlay)) {
                // Once an id is recorded, later ticks for the same video return early until
                // another video passes its own threshold.
                if (TextUtils.equals(lastTitle, resInfo.videoId)) {
                    return;
                }
                lastTitle = resInfo.videoId;
            }
        }
    }

    @Override
    public void onVideoPlayerShareClickExt(boolean isRecord, boolean start, String extra, String data) {
        if (playerController == null) {
            return;
        }
        VideoResInfo videoResInfo = playerController.getVideoInfo();
        if (videoResInfo == null) {
            return;
        }

        // A recording with empty data is reported as a refer event, and one with data uses the
        // extended event that carries it; anything that is not a recording is reported as a
        // screenshot.
        if (isRecord) {
            String event = start ? "record" : "record_finish";
            if (TextUtils.isEmpty(data)) {
                StatHelper.reportVideoEventRefer(getContext(), "scream_record", videoResInfo.videoId, event, "full", extra);
            } else {
                StatHelper.reportActionExtVideoEvent(getContext(), "scream_record", event, "full", extra, videoResInfo.videoId, data);
            }
        } else {
            StatHelper.reportVideoEventRefer(getContext(), "scream_shot", videoResInfo.videoId, "shot", "full", extra);
        }
    }

    @Override
    public void onVideoPlayerShareFileCreated(int type, boolean success, String extra, String filePath, boolean isFromDownLoad) {
        if (playerController == null) {
            return;
        }
        VideoResInfo videoResInfo = playerController.getVideoInfo();
        if (videoResInfo == null) {
            return;
        }
        // Type 0 gets screenshot sharing and scream_shot stats, type 1 gets simple file sharing
        // and scream_record stats, and other types do nothing.
        switch (type) {
            case 0:
                if (success) {
                    ShareUtils.shareLocalFile(getActivity(), videoResInfo, filePath, "", "", isFromDownLoad);
                    StatHelper.reportVideoEventWithLabel(getActivity(), "scream_shot", videoResInfo.videoId, "shot_suc", "full");
                } else {
                    StatHelper.reportVideoEventWithLabel(getActivity(), "scream_shot", videoResInfo.videoId, "shot_fail", "full");
                }
                break;
            case 1:
                if (success) {
                    ShareUtils.shareLocalFileSimple(getActivity(), videoResInfo, filePath, extra, isFromDownLoad);
                    StatHelper.reportActionExtVideoEvent(getActivity(), "scream_record", "record_suc", "full", "", videoResInfo.videoId, extra);
                } else {
                    StatHelper.reportActionExtVideoEvent(getActivity(), "scream_record", "record_fail", "full", "", videoResInfo.videoId, extra);
                }
                break;
        }
    }

    protected void checkPlayerVisibility(AbsListView view, int firstVisible, int visibleCount) {
        ListView listView = (ListView) view;
        int headerCount = listView.getHeaderViewsCount();
        int footerCount = listView.getFooterViewsCount();
        // Skips the check when nothing is playing, when the fragment is not visible, or when the
        // first visible position is still within the header-plus-footer count.
        if (playerController == null || !isVisible || firstVisible <= (footerCount + headerCount)) {
            return;
        }
        int playPosition = playerController.getPosition();
        // When the controller's position is -1, its getDuration value is used instead; -1 from
        // both means there is no playing row.
        if (playPosition == -1) {
            playPosition = playerController.getDuration();
        }
        if (playPosition == -1) {
            return;
        }
        // Positions are shifted by the header count before comparing: with one header, first
        // visible 4, last visible 8 and visibleCount 5, first is 3, and because 8 > 5, last is
        // clamped to 3 + 4 = 7.
        int first = view.getFirstVisiblePosition() - headerCount;
        int last = view.getLastVisiblePosition() - headerCount;
        if (view.getLastVisiblePosition() > (headerCount + visibleCount - 1)) {
            last = first + visibleCount - 1;
        }
        // Playback stops only in portrait, and only when the playing position falls outside
        // first..last; in landscape it always continues.
        if (!playerView.isPortrait() || (playPosition >= first && playPosition <= last)) {
            return;
        }
        stopPlayback();
    }

    protected void hideController() {
        if (playerController == null) {
            return;
        }
        VideoController controller = playerController.getVideoController();
        if (controller != null) {
            controller.hideIdleCtrl();
        }
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // A pending load is cancelled when the top row changes, except while loading or before the
        // first load has run, so the initial load survives scroll callbacks that arrive before it
        // runs.
        if (scrollRunnable != null && this.firstVisibleItem != firstVisibleItem && !loading && !firstScroll) {
            handler.removeCallbacks(scrollRunnable);
            scrollRunnable = null;
        }
        this.firstVisibleItem = firstVisibleItem;
        this.visibleItemCount = visibleItemCount;
        this.totalItemCount = totalItemCount;
        updateScrollDirection(view, firstVisibleItem);
    }

    @Override
    public boolean canHideExtra() {
        return false;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {

        // Compares the stored state with the new one before super.onScrollStateChanged runs, so
        // playback pauses as a scroll starts from idle.
        if (this.scrollState == SCROLL_STATE_IDLE && scrollState != SCROLL_STATE_IDLE) {
            pausePlayback();
        }

        if (scrollState == SCROLL_STATE_IDLE) {
            Logger2.debug(TAG, "firstVisibleItem : " + firstVisibleItem + "; visibleItemCount : " + visibleItemCount);
            // When scrolling settles, loads that left the visible window are cancelled and a new
            // delayed load is scheduled for the window now shown.
            cancelLoads(false);
            scheduleLoad();
        }
        super.onScrollStateChanged(view, scrollState);
    }

    /**
     * 暂停视频播放
     */
    private void pausePlayback() {
        if (playerController != null) {
            playerController.pause();
        }
    }

    public void scheduleLoad() {
        if (handler != null) {
            // Replaces the stored runnable reference; the load runs 1200 ms later unless it is
            // removed through scrollRunnable first.
            scrollRunnable = new LoadRunnable(this);
            handler.postDelayed(scrollRunnable, 1200);
        }
    }

    protected void resetLoad() {
        if (scrollRunnable != null && handler != null) {
            handler.removeCallbacks(scrollRunnable);
            scrollRunnable = null;
        }

        // With firstVisibleItem at -1, the next load scans from index -1, which the bounds check
        // skips, unless onScroll reports a new window first.
        firstVisibleItem = -1;
        cancelLoads(true);
        scheduleLoad();
    }

    /**
     * Holds the fragment weakly so a posted load that has not yet run does not keep it reachable;
     * if the fragment has been collected, run does nothing.
     */
    static class LoadRunnable implements Runnable {
        private WeakReference<BaseVideoListFragment> fragmentRef;

        public LoadRunnable(BaseVideoListFragment fragment) {
            fragmentRef = new WeakReference<>(fragment);
        }

        @Override
        public void run() {
            if (fragmentRef.get() != null) {
                fragmentRef.get().loadVisibleItems();
            }
        }
    }

    public void loadVisibleItems() {
        if (firstScroll) {
            firstScroll = false;
        }
        int total = dataList.size();
        // Scans the range [firstVisibleItem, firstVisibleItem + visibleItemCount) and skips
        // indices outside dataList: first 2, count 3 and size 4 visit only 2 and 3.
        for (int i = firstVisibleItem; i < (firstVisibleItem + visibleItemCount); i++) {
            if (i >= 0 && i < total) {
                DataItem item = dataList.get(i);
                // A position already in cachedInfos is not loaded again until a cancel removes it.
                if (item instanceof VideoResInfo && !cachedInfos.containsKey(i)) {
                    VideoResInfo resInfo = (VideoResInfo) item;
                    cachedInfos.put(i, resInfo);
                    startLoad(resInfo);
                }
            }
        }

        // Clears the loading flag so onScroll may cancel pending loads again.
        if (loading) {
            loading = false;
        }
    }

    private void cancelLoads(boolean isForce) {
        if (cachedInfos.size() <= 0) {
            return;
        }

        Iterator<Integer> iterator = cachedInfos.keySet().iterator();
        while (iterator.hasNext()) {
            int position = iterator.next();
            if (!isForce) {
                // 仍在可见范围内的保留
                if (position >= firstVisibleItem && position < (firstVisibleItem + visibleItemCount)) {
                    continue;
                }
            }
            VideoResInfo resInfo = cachedInfos.get(position);
            // Removal goes through the iterator so the map can shrink while it is being iterated.
            if (resInfo != null) {
                cancelLoad(resInfo);
                iterator.remove();
            }
        }
    }

    public void cancelAllLoads() {
        if (scrollRunnable != null && handler != null) {
            handler.removeCallbacks(scrollRunnable);
            scrollRunnable = null;
        }
        if (cachedInfos != null) {
            if (cachedInfos.size() <= 0) {
                // firstScroll is reset on both paths, so the next scroll cannot cancel the first
                // reloaded batch.
                firstScroll = true;
                return;
            }
            Iterator<Integer> iterator = cachedInfos.keySet().iterator();
            while (iterator.hasNext()) {
                int position = iterator.next();
                VideoResInfo resInfo = cachedInfos.get(position);
                if (resInfo != null) {
                    cancelLoad(resInfo);
                    iterator.remove();
                }
            }
        }
        firstScroll = true;
    }


    public void startLoad(VideoResInfo info) {
        // Starts a VideoPreLoader pre-cache for the item; cancelLoad undoes it for the same info.
        VideoPreLoader.preCache(info);
        Logger2.debug(TAG, "startLoad : " + info.title);
    }

    public void cancelLoad(VideoResInfo info) {
        VideoPreLoader.cancelPreCache(info);
        Logger2.debug(TAG, "cancelLoad : " + info.title);
    }

    protected void checkData() {
        if (dataList == null) {
            return;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A non-null parsed result is passed to onVideoRemoved through a cast to
        // VideoListDataCallback, so the concrete fragment must implement that interface or the
        // cast throws ClassCastException.
        VideoResInfo info = ActivityResultParser.parseOfflineResult(this, requestCode, resultCode, data);
        if (info != null) {
            ((VideoListDataCallback) this).onVideoRemoved(info);
        }
    }
}
