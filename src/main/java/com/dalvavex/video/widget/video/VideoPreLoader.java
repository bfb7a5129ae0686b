/*
 * Warms the local cache server for a video before it plays. When the video already has a URL, it
 * is precached at once. Otherwise the play URL is fetched as JSON, parsed into the same
 * VideoResInfo, and precached from the response callback. A per-video task in pendingTasks links
 * the request to its callback; cancelPreCache or clearPending removes it, so a response arriving
 * later does no precaching.
 */
package com.dalvavex.video.widget.video;

import android.text.TextUtils;

import com.dalvavex.utils.AppContextHolder;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.NetworkUtils;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResultCallback;
import com.dalvavex.video.base.network.request.JsonRequest;
import com.dalvavex.video.datamanager.VideoResInfo;
import com.dalvavex.video.player.PlayerConfig;
import com.dalvavex.video.sdkconfig.UrlBuilder;
import com.dalvavex.video.video.bean.VideoUrlLoader;

import java.util.HashMap;

import net.renrira.videocloud.LocalServer;

import org.json.JSONObject;

public class VideoPreLoader {
    private static final String TAG = "VideoPreLoader";

    /**
     * Passed as the last argument of each LocalServer.doPrecache call here.
     */
    private static final int PRECACHE_TIMEOUT_MS = 800;

    /**
     * Keyed by videoId, and every access locks on the map.
     */
    private static final HashMap<String, PreCacheTask> pendingTasks = new HashMap<String, PreCacheTask>();

    /**
     * Does nothing offline or without a videoId. With a URL but no running local server, nothing
     * is precached either.
     */
    public static void preCache(final VideoResInfo videoInfo) {
        if (!NetworkUtils.isNetworkConnected(AppContextHolder.getContext())) {
            return;
        }
        if ((videoInfo == null) || TextUtils.isEmpty(videoInfo.videoId)) {
            return;
        }
        final String originUrl = videoInfo.getUrl();
        if (TextUtils.isEmpty(originUrl)) {
            requestAndCache(videoInfo);
        } else {
            if (PlayerConfig.isServerRunning()) {
                Logger2.debug(TAG, "doPreCache id = " + videoInfo.videoId);
                LocalServer.doPrecache(videoInfo.getCacheKey(), originUrl, PRECACHE_TIMEOUT_MS);
            }
        }
    }

    public static void cancelPreCache(final VideoResInfo videoInfo) {
        if (!NetworkUtils.isNetworkConnected(AppContextHolder.getContext())) {
            return;
        }
        // Removing the task is what stops an in-flight request from precaching, and the
        // server-side cancel covers a precache already handed to the server. Offline, the method
        // returns before either step.
        if (videoInfo == null || videoInfo.videoId == null) {
            return;
        }
        synchronized (pendingTasks) {
            pendingTasks.remove(videoInfo.videoId);
        }
        Logger2.debug(TAG, "cancelPrecache id = " + videoInfo.videoId);
        if (PlayerConfig.isServerRunning()) {
            LocalServer.cancelPrecache(videoInfo.getCacheKey());
        }
    }

    /**
     * 获取详情页信息，解析并预加载
     *
     * @param videoInfo
     *            VideoResInfo
     */
    private static void requestAndCache(final VideoResInfo videoInfo) {
        final String playUrl = UrlBuilder.buildPlayUrl(videoInfo.videoId,
                videoInfo.extension, videoInfo.postfix, "0", null);

        PreCacheTask task = new PreCacheTask();

        // A second call for the same videoId replaces the earlier task. The first response to
        // arrive removes and runs it, and any later response finds nothing.
        synchronized (pendingTasks) {
            pendingTasks.put(videoInfo.videoId, task);
        }
        JsonRequest request = new JsonRequest(playUrl,
                TAG,
                new ResultCallback<JSONObject>() {
                    @Override
                    public void onSuccess(JSONObject jsonObject) {
                        VideoUrlLoader.parsePlayUrl(videoInfo, jsonObject);
                        PreCacheTask task;
                        synchronized (pendingTasks) {
                            // Taking the task out under the lock makes it run at most once, and
                            // only if it wasn't cancelled or cleared meanwhile.
                            task = pendingTasks.remove(videoInfo.videoId);
                        }
                        if(task != null){
                            task.setVideoInfo(videoInfo);
                            task.run();
                        }
                    }
                    @Override
                    public void onError(HttpError error) {
                        synchronized (pendingTasks) {
                            pendingTasks.remove(videoInfo.videoId);
                        }
                    }
                });

        request.setShouldCache(true);
        request.setRetryOnError(true);
        request.setHighPriority(true);

        HttpClient.enqueue(request, true);
    }

    /**
     * clear all pending tasks in static pendingTasks
     */
    public static void clearPending(){
        synchronized (pendingTasks) {
            pendingTasks.clear();
        }
    }

    private static class PreCacheTask implements Runnable {

        VideoResInfo videoInfo;

        public void setVideoInfo(VideoResInfo videoInfo) {
            this.videoInfo = videoInfo;
        }

        @Override
        public void run() {
            // Runs after parsePlayUrl has filled in the URL. If parsing left the URL empty or the
            // server isn't running, nothing is precached.
            if (videoInfo != null && !TextUtils.isEmpty(videoInfo.videoId)) {
                String originUrl = videoInfo.getUrl(); 
                if (!TextUtils.isEmpty(originUrl) && PlayerConfig.isServerRunning()) {
                    Logger2.debug(TAG, "PreCacheRunnable doPreCache id = " + videoInfo.videoId);
                    LocalServer.doPrecache(videoInfo.getCacheKey(), originUrl, PRECACHE_TIMEOUT_MS);
                }
            }
        }
    }
}
