/*
 * Resolves a VideoResInfo's playable resources by requesting its downloadUrl as JSON, then fills
 * its wifi and 4g resources from the reply. It also reports load time and errors to the stat
 * helpers. requestTimeByUrl marks each URL in flight and blocks a second request for it until
 * reportLoadTime or onError removes the entry. When a fetch method returns true, the callback runs
 * later, after the request or the offline post. When it returns false, the callback never runs. It
 * also builds the info line shown under a video.
 */
package com.dalvavex.video.video.bean;

import android.content.Context;
import android.text.TextUtils;

import com.dalvavex.log.StatLogger;
import com.dalvavex.net.NetworkStatus;
import com.dalvavex.stat.StatHelper;
import com.dalvavex.utils.Logger2;
import com.dalvavex.utils.NumberFormatUtils;
import com.dalvavex.utils.thread.BackgroundExecutor;
import com.dalvavex.video.R;
import com.dalvavex.video.base.network.HttpClient;
import com.dalvavex.video.base.network.HttpError;
import com.dalvavex.video.base.network.ResultCallback;
import com.dalvavex.video.base.network.request.JsonRequest;
import com.dalvavex.video.cache.MaxValueCache;
import com.dalvavex.video.datamanager.VideoResInfo;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class VideoUrlLoader {

	/**
	 * Request start time in milliseconds per video id. It is written when a request starts and
	 * removed only by popRequestTime.
	 */
	public static final Map<String, Long> requestTimeByVid = Collections.synchronizedMap(new HashMap<String, Long>());
	/**
	 * Start time per URL. The mere presence of a key is what rejects duplicate fetches of that
	 * URL.
	 */
	protected static final Map<String, Long> requestTimeByUrl = Collections.synchronizedMap(new HashMap<String, Long>());
	
	/**
	 * Returns the recorded time and removes it, so a second call for the same id gives 0. An empty
	 * id, or one with no record, also gives 0.
	 */
	public static long popRequestTime(String vid) {
		if (TextUtils.isEmpty(vid)) {
			return 0;
		}
		synchronized (requestTimeByVid) {
			Long reqTime = requestTimeByVid.remove(vid);
			return reqTime == null ? 0 : reqTime.longValue();
		}
	}
	
	public static boolean fetchPlayUrlCached(final Context context, final VideoResInfo info, final Runnable callback) {
		if (context == null || info == null || callback == null) {
			return false;
		}
		
		// When the info already holds a URL, the callback runs at once on the caller's thread and
		// no request is made.
		if (!TextUtils.isEmpty(info.getUrl())) {
			callback.run();
			return true;
		}
		
		final String url = info.downloadUrl;
		if (TextUtils.isEmpty(url) || requestTimeByUrl.containsKey(url)) {
			return false;
		}
		
		// When offline, no request is made and the info stays unchanged. The callback is posted
		// with zero delay, so it runs after this method returns, not inside it.
		if (!NetworkStatus.isNetworkConnected(true)) {
			BackgroundExecutor.runDelayed(new Runnable() {
				
				@Override
				public void run() {
					callback.run();
				}
			}, 0);
			return true;
		}
		
		// The same timestamp goes into both maps, so the vid time read by popRequestTime matches
		// the start used in reportLoadTime.
		long now = System.currentTimeMillis();
		requestTimeByUrl.put(url, now);
		if (!TextUtils.isEmpty(info.videoId)) {
			synchronized (requestTimeByVid) {
				requestTimeByVid.put(info.videoId, now);
			}
		}
		
		JsonRequest request = new JsonRequest(url, context, new ResultCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				reportLoadTime(url, context, info.videoId, true);
				// A reply that fails to parse is reported only while still online. The callback
				// runs either way, so the caller must check the info itself.
				if (!parsePlayUrl(info, response)) {
					if (NetworkStatus.isNetworkConnected(true)) {
						reportResultError(context, info, response);
					}
				}
				callback.run();
			}

			@Override
			public void onError(HttpError error) {
				requestTimeByUrl.remove(url);
				// An error whose code is -500008 is never reported. Removing the URL first lets a
				// later fetch retry it.
				boolean cancelled = (error != null && error.getCode() == -500008);
				if (!cancelled && NetworkStatus.isNetworkConnected(true)) {
					reportRequestError(context, url, info, error);
				}
				
				callback.run();
			}
		});
		request.setRetryEnabled(true);
		request.setSignEnabled(true);
		request.setPriority(2);
		request.setGzipEnabled(true);
		// This call passes true; fetchPlayUrl passes false here. Apart from the early return for
		// an existing URL, that is the only difference between the two methods.
		HttpClient.addRequest(request, true);
		
		return true;
	}
	
	/**
	 * Unlike fetchPlayUrlCached, this always requests, even when the info already has a URL.
	 */
	public static boolean fetchPlayUrl(final Context context, final VideoResInfo info, final Runnable callback) {
		if (context == null || info == null || callback == null) {
			return false;
		}
		
		final String url = info.downloadUrl;
		if (TextUtils.isEmpty(url) || requestTimeByUrl.containsKey(url)) {
			return false;
		}
		
		if (!NetworkStatus.isNetworkConnected(true)) {
			BackgroundExecutor.runDelayed(new Runnable() {
				
				@Override
				public void run() {
					callback.run();
				}
			}, 0);
			return true;
		}
		
		long now = System.currentTimeMillis();
		requestTimeByUrl.put(url, now);
		if (!TextUtils.isEmpty(info.videoId)) {
			synchronized (requestTimeByVid) {
				requestTimeByVid.put(info.videoId, now);
			}
		}
		
		JsonRequest request = new JsonRequest(url, context, new ResultCallback<JSONObject>() {
			@Override
			public void onSuccess(JSONObject response) {
				reportLoadTime(url, context, info.videoId, true);
				if (!parsePlayUrl(info, response)) {
					if (NetworkStatus.isNetworkConnected(true)) {
						reportResultError(context, info, response);
					}
				}
				callback.run();
			}

			@Override
			public void onError(HttpError error) {
				requestTimeByUrl.remove(url);
				boolean cancelled = (error != null && error.getCode() == -500008);
				if (!cancelled && NetworkStatus.isNetworkConnected(true)) {
					reportRequestError(context, url, info, error);
				}
				
				callback.run();
			}
		});
		request.setRetryEnabled(true);
		request.setSignEnabled(true);
		request.setPriority(2);
		request.setGzipEnabled(true);
		HttpClient.addRequest(request, false);
		
		return true;
	}
	
	private static void reportLoadTime(final String url, final Context context, final String vid, boolean success) {
		// Removing the entry here also frees the URL for the next fetch.
		final long begin = requestTimeByUrl.remove(url);
		final long duration = System.currentTimeMillis() - begin;
		// Only report plausible durations (under 30 minutes), in seconds
		if (duration > 0 && duration < 1800000) {
			// The duration is sent in seconds as a float string; for example, 2500 ms is reported
			// as "2.5".
			StatHelper.reportVideoEventWithLabel(context, "scream_gettime", vid, String.valueOf(duration == 0 ? 0 : duration / 1000f), "");
		}
	}
	
	private static void reportResultError(final Context context, final VideoResInfo info, JSONObject ret) {
		if (context == null || info == null) {
			return;
		}
		// info.index holds the errno that parsePlayUrl stored. The value 200000 is reported as
		// videolost, and any other value is reported as a play_error with its index as the last
		// field.
		if (info.index == 200000) {
			StatHelper.reportVideoEvent(context, "scream_error", info.videoId, "videolost");
		} else {
			StatHelper.reportVideoEventFull(context, "scream_error", info.videoId, "play_error", String.valueOf(-500005), "geturl", String.valueOf(info.index));
			StatLogger.log("geturl", "content error vid:" + info.videoId + " e:" + (ret == null ? "" : ret.toString()));
		}
	}
	
	private static void reportRequestError(final Context context, final String url, final VideoResInfo info, final HttpError e) {
        if (context == null || info == null) {
            return;
        }
        
        // The error title and detail are added to the log only when non-empty, each with its own
        // prefix. A null error gives empty parts and an empty code.
        String desurl = e == null ? null : e.getErrorTitle();
        desurl = TextUtils.isEmpty(desurl) ? "" : ("desurl:" + desurl);
        String body = e == null ? null : e.getErrorDetail();
        body = TextUtils.isEmpty(body) ? "" : ("body:" + body);
        
        String log = new StringBuilder("srcurl:").append(url)
        .append(" err:").append(e == null ? "" : e.getMessage())
        .append(desurl).append(body).toString();
        StatHelper.reportVideoEventFull(context, "scream_error", info.videoId, "play_error", e == null ? "" : String.valueOf(e.getCode()), "geturl", log);
        StatLogger.log("geturl", "onFailure vid:" + info.videoId + " e:" +  (e == null ? "" : e.getMessage()));
        Logger2.log(false, "geturl fail " + log);
    }
	
	/**
	 * showTime is in seconds, so it is scaled to milliseconds before being compared with the
	 * clock. A video shown 3 hours ago gets a relative time followed by the publish marker; one
	 * shown 25 hours ago does not.
	 */
	public static String buildInfoText(Context context, VideoResInfo videoInfo) {
		String info = "";
		StringBuilder sb = new StringBuilder(info);
		if (videoInfo != null
				&& videoInfo.showTime > 0
				&& System.currentTimeMillis()
						- videoInfo.showTime * 1000L < 1000 * 60 * 60 * 24) {
			sb.append(NumberFormatUtils.formatRelativeTime(videoInfo.showTime * 1000L));
			sb.append("发布");
			sb.append("  ");
		}
		if (videoInfo != null) {
			// MaxValueCache.updateMax supplies the count to show. A positive result is formatted
			// through the string resource, written into shortTitle (replacing its old value), and
			// appended.
			if (MaxValueCache.getInstance().updateMax(videoInfo.videoId,
					videoInfo.playCount) > 0) {
				videoInfo.shortTitle = String.format(context.getString(R.string.video_list_item_play_count_format),
						NumberFormatUtils.formatCount(
								MaxValueCache.getInstance().updateMax(videoInfo.videoId,
										videoInfo.playCount),
										"%1$d万", "%1$s亿"));
				sb.append(videoInfo.shortTitle);
			}
		}
		info = sb.toString();
		return info;
	}
	
	/**
	 * A nonzero errno is stored in info.index for reportResultError and returns false. A missing
	 * data object also returns false. A missing resources object still returns true, with the
	 * resources left untouched.
	 */
	public static boolean parsePlayUrl(VideoResInfo info, JSONObject response) {
		if (response == null) {
			return false;
		}
		if (response.optInt("errno") != 0) {
			info.index = response.optInt("errno");
			return false;
		}
		JSONObject data = response.optJSONObject("data");
		if (data == null) {
			return false;
		}
		data = data.optJSONObject("resources");
		if (data != null) {
			// Both resources are stamped with the current time before their parse, whatever the
			// parse then finds.
			info.resourceWifi.createTime = System.currentTimeMillis();
			info.resource4g.createTime = System.currentTimeMillis();
			info.resourceWifi.parse(data.optJSONObject("wifi"));
			info.resource4g.parse(data.optJSONObject("4g"));
		}
		return true;
	}
}
